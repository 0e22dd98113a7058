/*
 * Adds a String id, null until set, to what MChatMessage already carries, and adds no other
 * behaviour.
 */
package com.elvelia.bottle.biz.bean;

import com.elvelia.bottle.biz.model.MChatMessage;

public class BottleChatItemMessage extends MChatMessage {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
