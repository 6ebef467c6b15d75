/*
 * Two-string holder for url and title, both null until set.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/**
 * 公告（game/notice 的返回），登录后每天展示一次；通过 Intent 传给公告页
 */
public class AnnounceBean implements Serializable {

    /**
     * Fixed so a serialized copy still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;

    public AnnounceBean() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
