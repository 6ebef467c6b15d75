/*
 * Holds an order number, a signature and an int need_pay. The strings start empty rather than
 * null, so their getters return non-null until a setter passes null.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 生成订单
 * 返回订单号+signature
 */

public class RechargeBean {

    private String order_no = "";
    private String signature = "";
    private int need_pay;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(int need_pay) {
        this.need_pay = need_pay;
    }
}
