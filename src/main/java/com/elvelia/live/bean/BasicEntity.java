/*
 * Holds eight strings describing an entry: a user's id, name, avatar and avatar_bg, a tag's id and
 * title, a content text and a src. Unlike the other beans in this package, each setter returns
 * this, so values can be set in one chain such as new
 * BasicEntity().setUser_id(id).setContent(text). Every field starts as null.
 */
package com.elvelia.live.bean;

public class BasicEntity {

    /**
     * Field names use underscores, and the accessors repeat them as they stand, for example
     * getAvatar_bg and setTag_id.
     */
    private String avatar;
    private String avatar_bg;
    private String content;
    private String src;
    private String tag_id;
    private String tag_title;
    private String user_id;
    private String user_name;

    public String getAvatar() {
        return avatar;
    }

    public BasicEntity setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getAvatar_bg() {
        return avatar_bg;
    }

    public BasicEntity setAvatar_bg(String avatar_bg) {
        this.avatar_bg = avatar_bg;
        return this;
    }

    public String getContent() {
        return content;
    }

    public BasicEntity setContent(String content) {
        this.content = content;
        return this;
    }

    public String getSrc() {
        return src;
    }

    public BasicEntity setSrc(String src) {
        this.src = src;
        return this;
    }

    public String getTag_id() {
        return tag_id;
    }

    public BasicEntity setTag_id(String tag_id) {
        this.tag_id = tag_id;
        return this;
    }

    public String getTag_title() {
        return tag_title;
    }

    public BasicEntity setTag_title(String tag_title) {
        this.tag_title = tag_title;
        return this;
    }

    public String getUser_id() {
        return user_id;
    }

    public BasicEntity setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUser_name() {
        return user_name;
    }

    public BasicEntity setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }
}
