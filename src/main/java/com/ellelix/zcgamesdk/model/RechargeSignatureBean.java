/*
 * A single-field holder for mweb_url, null until set; the class neither checks nor opens the
 * address.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 微信 H5 支付签名（RechargeBean.signature 中的 JSON），mweb_url 为支付跳转地址
 */
public class RechargeSignatureBean {

    private String mweb_url;

    public RechargeSignatureBean() {
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public void setMweb_url(String mweb_url) {
        this.mweb_url = mweb_url;
    }
}
