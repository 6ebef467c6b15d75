/*
 * Holds id, token_type and token as plain fields with getters and setters. It does not build the
 * Authorization header, so joining the two token parts with a space is left to the code that reads
 * them.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 登录或注册成功后返回的令牌：请求头 Authorization 为 token_type + " " + token，id 为用户 id
 */
public class TokenBean {

    private String id;
    private String token_type;
    private String token;

    public TokenBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
