/*
 * A single shared config that keeps its identity: setInstance copies a fetched object's fields
 * into it, so any reference taken earlier from getInstance sees the new values. Until then the
 * strings are null, verify_realname_model is 0 and game is null.
 */
package com.ellelix.zcgamesdk.model;

/**
 * SDK 配置（auth/config 的返回）：客服联系方式、实名认证模式、游戏折扣；全局单例
 */
public class ConfigBean {

    private static final ConfigBean instance = new ConfigBean();

    private String service_qq;
    private String service_tel;
    private String service_wechat;
    private int verify_realname_model;
    private GameBean game;

    /**
     * Public, so separate objects can exist besides the singleton, such as the one passed to
     * setInstance.
     */
    public ConfigBean() {
    }

    public static ConfigBean getInstance() {
        return instance;
    }

    /**
     * Copies the server's config into the singleton; null is ignored.
     */
    public static void setInstance(ConfigBean config) {
        if (config == null) {
            return;
        }
        // Copied field by field because instance is final; a fetched config with missing fields
        // overwrites the old values with null or 0.
        instance.service_qq = config.service_qq;
        instance.service_tel = config.service_tel;
        instance.service_wechat = config.service_wechat;
        instance.verify_realname_model = config.verify_realname_model;
        // The GameBean reference is shared with the fetched object, not copied.
        instance.game = config.game;
    }

    public String getService_qq() {
        return service_qq;
    }

    public void setService_qq(String service_qq) {
        this.service_qq = service_qq;
    }

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public String getService_wechat() {
        return service_wechat;
    }

    public void setService_wechat(String service_wechat) {
        this.service_wechat = service_wechat;
    }

    public int getVerify_realname_model() {
        return verify_realname_model;
    }

    public void setVerify_realname_model(int verify_realname_model) {
        this.verify_realname_model = verify_realname_model;
    }

    public GameBean getGame() {
        return game;
    }

    public void setGame(GameBean game) {
        this.game = game;
    }
}
