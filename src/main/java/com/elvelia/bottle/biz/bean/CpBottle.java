/*
 * Data holder with String id, bottle_id, content and create_time, a boolean has_get and a UserInfo
 * user. Setters store and getters return values unchanged. has_get starts false and user starts
 * null until set.
 */
package com.elvelia.bottle.biz.bean;

public class CpBottle {

    private String id;
    private String bottle_id;
    private String content;
    private String create_time;
    private boolean has_get;
    private UserInfo user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBottle_id() {
        return bottle_id;
    }

    public void setBottle_id(String bottle_id) {
        this.bottle_id = bottle_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * The boolean property is read through getHas_get rather than isHas_get.
     */
    public boolean getHas_get() {
        return has_get;
    }

    public void setHas_get(boolean has_get) {
        this.has_get = has_get;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
