/*
 * Immutable holder for one key's string, a real emoji or the delete mark.
 */
package com.elvelia.bottle.biz.chat.bean;

public class Emojicon {

    private final String value;

    public Emojicon(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
