/*
 * Holds six String properties, user_id, type, poster, bg_poster, title and subtitle, each with a
 * plain getter and setter. Nothing is derived or checked, so every value is null until set. poster
 * and bg_poster are independent, and setting one never fills in the other.
 */
package com.elvelia.bottle.biz.bean;

public class LiveChatAnchor {

    private String user_id;
    private String type;
    private String poster;
    private String bg_poster;
    private String title;
    private String subtitle;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getBg_poster() {
        return bg_poster;
    }

    public void setBg_poster(String bg_poster) {
        this.bg_poster = bg_poster;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
