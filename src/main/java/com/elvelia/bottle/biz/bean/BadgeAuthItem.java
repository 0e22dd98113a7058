/*
 * Holds two strings, src and comment, with plain getters and setters; both stay null until set.
 */
package com.elvelia.bottle.biz.bean;

public class BadgeAuthItem {

    private String src;
    private String comment;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
