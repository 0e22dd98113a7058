/*
 * A conversation-list row stored through LitePal: each field becomes a column of this class's
 * table, and the accessors only read and write fields. A row ties a chat_id to its latest message
 * and holds unread and flag values. It also stores two parallel sets of participant details.
 */
package com.elvelia.bottle.db;

import org.litepal.crud.LitePalSupport;

public class LiteChatList extends LitePalSupport {

    /**
     * chat_id is a plain string. Nothing in this class keeps it unique, so duplicate rows depend
     * on how callers save them.
     */
    private String chat_id;
    private String last_id;
    /**
     * The time is held twice, as text in last_time and as a long in last_time_mill. Nothing here
     * keeps the two in step, so whoever writes one must set the other.
     */
    private String last_time;
    private long last_time_mill;
    private String content;
    private String type;
    /**
     * unread is a plain int with no bound or reset in this class.
     */
    private int unread;
    /**
     * status and block_flag can be set through their setters, but this class offers no getter for
     * either.
     */
    private int status;
    private int block_flag;
    /**
     * The user_* fields and the another_* fields are two matching sets of id, type, avatar, name
     * and sex, one set for each side of the chat. Every one of them is a string, including sex and
     * type.
     */
    private String user_id;
    private String user_type;
    private String user_avatar;
    private String user_name;
    private String user_sex;
    private String another_id;
    private String another_type;
    private String another_avatar;
    private String another_name;
    private String another_sex;

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public long getLast_time_mill() {
        return last_time_mill;
    }

    public void setLast_time_mill(long last_time_mill) {
        this.last_time_mill = last_time_mill;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBlock_flag(int block_flag) {
        this.block_flag = block_flag;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getAnother_id() {
        return another_id;
    }

    public void setAnother_id(String another_id) {
        this.another_id = another_id;
    }

    public String getAnother_type() {
        return another_type;
    }

    public void setAnother_type(String another_type) {
        this.another_type = another_type;
    }

    public String getAnother_avatar() {
        return another_avatar;
    }

    public void setAnother_avatar(String another_avatar) {
        this.another_avatar = another_avatar;
    }

    public String getAnother_name() {
        return another_name;
    }

    public void setAnother_name(String another_name) {
        this.another_name = another_name;
    }

    public String getAnother_sex() {
        return another_sex;
    }

    public void setAnother_sex(String another_sex) {
        this.another_sex = another_sex;
    }
}
