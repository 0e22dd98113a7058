/*
 * One chat message stored as a LitePal row: its ids, the two users, content, type, status,
 * creation time, and a flag for who sent it. The class is plain getters and setters, so nothing is
 * checked, derived or defaulted beyond Java's zero and null.
 */
package com.elvelia.bottle.biz.model;

import org.litepal.crud.LitePalSupport;

public class MChatMessage extends LitePalSupport {

    /**
     * Int id, unlike the string ids for the chat and the users; it is 0 until set.
     */
    private int message_id;
    private String chat_id;
    private String from_uid;
    private String to_uid;
    private String content;
    private String type;
    /**
     * Int flag for whether this device's user sent the message; this class does not restrict its
     * values.
     */
    private int isMeSend;
    private String status;
    private String create_time;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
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

    public int getIsMeSend() {
        return isMeSend;
    }

    public void setIsMeSend(int isMeSend) {
        this.isMeSend = isMeSend;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
