/*
 * Holds a list of ChatItem under chats. setChats stores the caller's list reference without
 * copying it.
 */
package com.elvelia.bottle.biz.bean;

import java.util.List;

public class TalkItem {

    private List<ChatItem> chats;

    public List<ChatItem> getChats() {
        return chats;
    }

    public void setChats(List<ChatItem> chats) {
        this.chats = chats;
    }
}
