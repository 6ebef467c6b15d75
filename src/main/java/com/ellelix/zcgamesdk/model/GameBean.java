/*
 * Serializable name and discount pair; discount is a double, 0.0 unless set, and nothing here
 * checks its range.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/**
 * 游戏信息：名称与支付折扣（百分比，90 表示九折）
 */
public class GameBean implements Serializable {

    /**
     * Fixed so serialized copies still read back.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private double discount;

    public GameBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
