/*
 * A single chat message stored through LitePal and linked to its conversation row by chat_id. Each
 * field becomes a column, and the accessors only read and write fields.
 */
package com.elvelia.bottle.db;

import org.litepal.crud.LitePalSupport;

public class LiteChatMessage extends LitePalSupport {

    private String message_id;
    /**
     * Time is stored both as a long here and as a string in last_time. The two are set
     * independently, so callers must fill both.
     */
    private long last_time_mill;
    private String chat_id;
    /**
     * isMeSend is an int, not a boolean, so it stores whatever number a caller passes.
     */
    private int isMeSend;
    private String from_uid;
    private String to_uid;
    private String type;
    private String content;
    /**
     * size and status are strings, so any numeric meaning is left to the code that writes and
     * reads them.
     */
    private String size;
    private String status;
    private String last_time;
    /**
     * local_id is separate from message_id. Both are plain strings, and no uniqueness is enforced
     * here.
     */
    private String local_id;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public long getLast_time_mill() {
        return last_time_mill;
    }

    public void setLast_time_mill(long last_time_mill) {
        this.last_time_mill = last_time_mill;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public int getIsMeSend() {
        return isMeSend;
    }

    public void setIsMeSend(int isMeSend) {
        this.isMeSend = isMeSend;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }
}
