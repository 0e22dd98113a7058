/*
 * Carries one chat or push record as a flat set of properties: String identifiers and texts, plus
 * the numeric im_code, unread, isMeSend and last_time_mill. Each setter only stores its argument
 * and each getter returns it, so no field is derived from another and nothing is checked. The list
 * property holds further ChatMessage objects, so one instance can wrap a batch of its own kind,
 * nested as deep as the data goes.
 */
package com.elvelia.bottle.biz.bean;

import java.util.List;

public class ChatMessage {

    private String push_type;
    /**
     * An int, so an instance whose code was never set reports 0 rather than null, and a reader
     * cannot tell an unset code from an explicit 0.
     */
    private int im_code;
    private String chat_id;
    private String message_id;
    private String last_id;
    private String gi_uid;
    private String from_uid;
    private String to_uid;
    private String content;
    private String type;
    private String size;
    private String local_id;
    private String status;
    /**
     * last_time and last_time_mill are independent: setting one leaves the other untouched, so
     * code that sorts or compares by time must keep both in step itself. An unset last_time_mill
     * reads 0L.
     */
    private String last_time;
    private long last_time_mill;
    private String time;
    /**
     * Starts at 0 and has no lower bound. The class never increments it, so its value comes only
     * from setUnread.
     */
    private int unread;
    /**
     * isMeSend is an int and isRead a String, so one is compared as a number and the other as
     * text. An unset isMeSend reads 0, and an unset isRead reads null.
     */
    private int isMeSend;
    private String isRead;
    /**
     * The user_* group and the another_* group below mirror each other field for field. Each holds
     * an id, type, name, avatar and sex, all Strings.
     */
    private String user_id;
    private String user_type;
    private String user_name;
    private String user_avatar;
    private String user_sex;
    private String another_id;
    private String another_type;
    private String another_name;
    private String another_avatar;
    private String another_sex;
    private String prefix_title;
    /**
     * A count stored as a String, so any arithmetic needs parsing first, and the reader must
     * handle a null or non-numeric value.
     */
    private String dynamic_notice_count;
    /**
     * Nested messages of this same type. The setter keeps the caller's list reference instead of
     * copying it, so later changes to that list show through getList.
     */
    private List<ChatMessage> list;

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public int getIm_code() {
        return im_code;
    }

    public void setIm_code(int im_code) {
        this.im_code = im_code;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public String getGi_uid() {
        return gi_uid;
    }

    public void setGi_uid(String gi_uid) {
        this.gi_uid = gi_uid;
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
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

    public long getLast_time_mill() {
        return last_time_mill;
    }

    public void setLast_time_mill(long last_time_mill) {
        this.last_time_mill = last_time_mill;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getIsMeSend() {
        return isMeSend;
    }

    public void setIsMeSend(int isMeSend) {
        this.isMeSend = isMeSend;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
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

    public String getAnother_name() {
        return another_name;
    }

    public void setAnother_name(String another_name) {
        this.another_name = another_name;
    }

    public String getAnother_avatar() {
        return another_avatar;
    }

    public void setAnother_avatar(String another_avatar) {
        this.another_avatar = another_avatar;
    }

    public String getAnother_sex() {
        return another_sex;
    }

    public void setAnother_sex(String another_sex) {
        this.another_sex = another_sex;
    }

    public String getPrefix_title() {
        return prefix_title;
    }

    public void setPrefix_title(String prefix_title) {
        this.prefix_title = prefix_title;
    }

    public String getDynamic_notice_count() {
        return dynamic_notice_count;
    }

    public void setDynamic_notice_count(String dynamic_notice_count) {
        this.dynamic_notice_count = dynamic_notice_count;
    }

    public List<ChatMessage> getList() {
        return list;
    }

    public void setList(List<ChatMessage> list) {
        this.list = list;
    }
}
