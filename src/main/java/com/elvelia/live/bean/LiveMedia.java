/*
 * Holds one media entry: name, subname, avatar and src as strings, plus a playFlag boolean, each
 * with a plain getter and setter.
 */
package com.elvelia.live.bean;

public class LiveMedia {

    private String name;
    private String subname;
    private String avatar;
    private String src;
    private boolean playFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * The boolean getter is named getPlayFlag rather than isPlayFlag; playFlag stays false until
     * setPlayFlag(true) is called.
     */
    public boolean getPlayFlag() {
        return playFlag;
    }

    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag;
    }
}
