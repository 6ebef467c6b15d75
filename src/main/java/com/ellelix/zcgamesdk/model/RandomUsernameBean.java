/*
 * Holds one field, username, which is null until set and is kept without validation or trimming.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 注册时服务器生成的随机用户名（auth/get_rand_username 的返回）
 */
public class RandomUsernameBean {

    private String username;

    public RandomUsernameBean() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
