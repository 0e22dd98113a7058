/*
 * Holds an id, the author's user_id and UserInfo, content, type and create_time, a like flag and
 * count, and the id and name of the user replied to. Setters store and getters return values
 * unchanged, so the class derives nothing.
 */
package com.elvelia.bottle.biz.bean;

public class DynamicCommentItem {

    private String id;
    /**
     * user_id and user are set separately, and nothing keeps user_id equal to the id inside user.
     */
    private String user_id;
    private UserInfo user;
    private String content;
    private String type;
    private String create_time;
    /**
     * like_flag and like_count are independent, so toggling the flag does not change the count.
     * The count is a String and needs parsing, for example "4" to 4, before it can be raised to 5.
     */
    private boolean like_flag;
    private String like_count;
    private String reply_user_id;
    private String reply_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean getLike_flag() {
        return like_flag;
    }

    public void setLike_flag(boolean like_flag) {
        this.like_flag = like_flag;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }
}
