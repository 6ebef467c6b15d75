/*
 * Five-string message holder, each field null until set; MessageAdapter shows title and content as
 * they are and passes addtime to DateCompat.getDateString with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 站内消息（user/msg 列表的元素）；url 为消息内容页地址
 */
public class MessageBean {

    private String id;
    private String title;
    private String content;
    private String url;
    /**
     * Kept raw; turning it into a date string happens in MessageAdapter, not here.
     */
    private String addtime;

    public MessageBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
