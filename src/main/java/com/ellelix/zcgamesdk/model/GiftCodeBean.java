package com.ellelix.zcgamesdk.model;

import org.json.JSONObject;

/**
 * 已领取礼包的激活码（game/gift_receive 的返回，也嵌在 GiftBean.gift_code 中）
 */
public class GiftCodeBean {

    private String code;

    public GiftCodeBean() {
    }

    /**
     * optString gives an empty string when the key is missing, and a null json throws. Returns
     * this for chaining.
     */
    public GiftCodeBean setJson(JSONObject json) {
        code = json.optString("code");
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
