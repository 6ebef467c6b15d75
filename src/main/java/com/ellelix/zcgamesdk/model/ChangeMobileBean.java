/*
 * Holds a single token string, null until setToken is called.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 更换手机号第一步（user/pre_change_mobile）返回的一次性凭证，证明原手机号已验证
 */
public class ChangeMobileBean {

    private String token;

    public ChangeMobileBean() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
