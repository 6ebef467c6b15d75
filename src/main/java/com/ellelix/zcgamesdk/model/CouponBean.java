/*
 * Serializable coupon record: id, value, condition and the times are kept as strings, received is
 * an int flag and games is a list. GameBean is Serializable too, which the list needs for a coupon
 * to serialize.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 代金券：面值 value，订单满 condition 可用，适用于 games 中的游戏；received 为 1 表示已领取
 */
public class CouponBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String value;
    private String condition;
    private String start_time;
    private String end_time;
    private int received;
    /**
     * Starts empty, but setGames can make it null, hence the guard in getGames.
     */
    private List<GameBean> games = new ArrayList<>();

    public CouponBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    /**
     * Never null: a missing or null "games" in the JSON gives an empty list.
     */
    public List<GameBean> getGames() {
        // The replacement list is stored, so later calls return the same one; it is the live
        // field, so adding to it changes this coupon.
        if (games == null) {
            games = new ArrayList<>();
        }
        return games;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setGames(List<GameBean> games) {
        this.games = games;
    }
}
