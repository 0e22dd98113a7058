/*
 * Extends the live module's entity with twenty-five more fields and fluent setters. Each setter
 * stores its argument and returns this, so calls chain. For example, new
 * BasicEntity().setId("7").setTitle(t) yields the same object with both fields set. setTag_title
 * is overridden only to delegate and return this with this class's type, so a chain passing
 * through it can still reach the setters declared here.
 */
package com.elvelia.bottle.biz.bean;

import java.util.List;

/**
 * The parent has the same simple name, so it is written fully qualified; importing it would clash
 * with this class's own name.
 */
public class BasicEntity extends com.elvelia.live.bean.BasicEntity {

    private String id;
    private String title;
    private String topic_id;
    private String prefix;
    private String poster;
    private String user_sign;
    private String create_time;
    private String subtitle;
    private String message_type;
    private String detail_src;
    private String action_type;
    private String action_value;
    private String block_flag;
    private String like_type;
    /**
     * count and the five love and visit counters below are Strings, not numbers. Callers must
     * parse them and handle null, empty or non-numeric values themselves.
     */
    private String count;
    private String next_src;
    private String next_text;
    private String my_love_count;
    private String love_me_count;
    private String visit_me_count;
    private String love_me_count_new;
    private String visit_me_count_new;
    /**
     * list holds entries of this same class, so one entity can carry child entities; it is null
     * until set, not empty.
     */
    private List<BasicEntity> list;
    /**
     * done and total are ints that read 0 until set; nothing here ties done to total or keeps done
     * at or below it.
     */
    private int done;
    private int total;

    public String getId() {
        return id;
    }

    /**
     * Returning this lets setters chain on one object. None of them checks or rejects its
     * argument, so null is stored as given.
     */
    public BasicEntity setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BasicEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public BasicEntity setTopic_id(String topic_id) {
        this.topic_id = topic_id;
        return this;
    }

    public String getPrefix() {
        return prefix;
    }

    public BasicEntity setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public String getPoster() {
        return poster;
    }

    public BasicEntity setPoster(String poster) {
        this.poster = poster;
        return this;
    }

    public String getUser_sign() {
        return user_sign;
    }

    public BasicEntity setUser_sign(String user_sign) {
        this.user_sign = user_sign;
        return this;
    }

    public String getCreate_time() {
        return create_time;
    }

    public BasicEntity setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public BasicEntity setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getMessage_type() {
        return message_type;
    }

    public BasicEntity setMessage_type(String message_type) {
        this.message_type = message_type;
        return this;
    }

    public String getDetail_src() {
        return detail_src;
    }

    public BasicEntity setDetail_src(String detail_src) {
        this.detail_src = detail_src;
        return this;
    }

    public String getAction_type() {
        return action_type;
    }

    public BasicEntity setAction_type(String action_type) {
        this.action_type = action_type;
        return this;
    }

    public String getAction_value() {
        return action_value;
    }

    public BasicEntity setAction_value(String action_value) {
        this.action_value = action_value;
        return this;
    }

    public String getBlock_flag() {
        return block_flag;
    }

    public BasicEntity setBlock_flag(String block_flag) {
        this.block_flag = block_flag;
        return this;
    }

    public String getLike_type() {
        return like_type;
    }

    public BasicEntity setLike_type(String like_type) {
        this.like_type = like_type;
        return this;
    }

    public String getCount() {
        return count;
    }

    public BasicEntity setCount(String count) {
        this.count = count;
        return this;
    }

    public String getNext_src() {
        return next_src;
    }

    public BasicEntity setNext_src(String next_src) {
        this.next_src = next_src;
        return this;
    }

    public String getNext_text() {
        return next_text;
    }

    public BasicEntity setNext_text(String next_text) {
        this.next_text = next_text;
        return this;
    }

    public String getMy_love_count() {
        return my_love_count;
    }

    public BasicEntity setMy_love_count(String my_love_count) {
        this.my_love_count = my_love_count;
        return this;
    }

    public String getLove_me_count() {
        return love_me_count;
    }

    public BasicEntity setLove_me_count(String love_me_count) {
        this.love_me_count = love_me_count;
        return this;
    }

    public String getVisit_me_count() {
        return visit_me_count;
    }

    public BasicEntity setVisit_me_count(String visit_me_count) {
        this.visit_me_count = visit_me_count;
        return this;
    }

    public String getLove_me_count_new() {
        return love_me_count_new;
    }

    public BasicEntity setLove_me_count_new(String love_me_count_new) {
        this.love_me_count_new = love_me_count_new;
        return this;
    }

    public String getVisit_me_count_new() {
        return visit_me_count_new;
    }

    public BasicEntity setVisit_me_count_new(String visit_me_count_new) {
        this.visit_me_count_new = visit_me_count_new;
        return this;
    }

    public List<BasicEntity> getList() {
        return list;
    }

    public BasicEntity setList(List<BasicEntity> list) {
        this.list = list;
        return this;
    }

    public int getDone() {
        return done;
    }

    public BasicEntity setDone(int done) {
        this.done = done;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public BasicEntity setTotal(int total) {
        this.total = total;
        return this;
    }

    /**
     * The narrower return type lets a chain call setTag_title and then go on to setters declared
     * here, such as setId; the stored value is whatever the parent's setter keeps.
     */
    @Override
    public BasicEntity setTag_title(String tag_title) {
        super.setTag_title(tag_title);
        return this;
    }
}
