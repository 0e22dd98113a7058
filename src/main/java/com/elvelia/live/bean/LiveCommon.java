/*
 * Holds one avatar string, null until set, with a plain getter and setter.
 */
package com.elvelia.live.bean;

public class LiveCommon {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
