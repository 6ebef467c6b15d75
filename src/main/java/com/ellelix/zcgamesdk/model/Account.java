/*
 * Plain holder of four strings, each null until set; nothing here checks, trims or converts them,
 * so an empty or null value passes through as is.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 已保存的登录账号（旧版记录，由 AccountParse 与 JSON 数组互转，键为 account、pwd、userid、addtime）
 */
public class Account {

    private String account;
    private String pwd;
    private String userid;
    private String addtime;

    public Account() {
    }

    /**
     * addtime is left null here, so a record built this way carries no time until setAddtime
     * stamps it.
     */
    public Account(String account, String pwd, String userid) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAddtime() {
        return addtime;
    }

    /**
     * Returns this, so a new record can be built and stamped in one expression.
     */
    public Account setAddtime(String addtime) {
        this.addtime = addtime;
        return this;
    }
}
