/*
 * Two-string holder filled by setJson or by the setters.
 */
package com.ellelix.zcgamesdk.model;

import org.json.JSONObject;

/**
 * 礼包类型（嵌在 GiftBean.gift_type 中）
 */
public class GiftTypeBean {

    private String id;
    private String name;

    public GiftTypeBean() {
    }

    /**
     * Reads id and name with optString, so a missing key leaves an empty string, not null; a null
     * json throws. Returns this.
     */
    public GiftTypeBean setJson(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
