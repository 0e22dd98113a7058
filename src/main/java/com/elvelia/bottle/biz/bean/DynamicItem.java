/*
 * Holds an author user_id and UserInfo, content and type, a list of DynamicItemAssets and a list
 * of BasicEntity topics, plus location and distance texts. It also carries like and comment data,
 * a limit_type, an int top_index and create_time. Every accessor only stores or returns its value,
 * so no field is derived or validated. Both list setters keep the caller's reference rather than
 * copying it.
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class DynamicItem {

    private String id;
    private String user_id;
    private UserInfo user;
    private String content;
    private String type;
    /**
     * Declared as a List while topic_list is an ArrayList, so setList accepts any List
     * implementation but setTopic_list accepts only an ArrayList or a subclass.
     */
    private List<DynamicItemAssets> list;
    private ArrayList<BasicEntity> topic_list;
    private String location_city;
    private String location_name;
    /**
     * Stored as text and never computed here from the location fields.
     */
    private String distance;
    /**
     * like_flag (false until set) and the String like_count are not linked. A reader that flips
     * the flag must adjust the count itself, for example parse "4", add 1 and store "5".
     */
    private boolean like_flag;
    private String like_count;
    private String comment_count;
    private String limit_type;
    /**
     * An int, so an unset top_index reads 0 and cannot be told apart from an explicit 0.
     */
    private int top_index;
    private String create_time;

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

    public List<DynamicItemAssets> getList() {
        return list;
    }

    public void setList(List<DynamicItemAssets> list) {
        this.list = list;
    }

    public ArrayList<BasicEntity> getTopic_list() {
        return topic_list;
    }

    public void setTopic_list(ArrayList<BasicEntity> topic_list) {
        this.topic_list = topic_list;
    }

    public String getLocation_city() {
        return location_city;
    }

    public void setLocation_city(String location_city) {
        this.location_city = location_city;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getLimit_type() {
        return limit_type;
    }

    public void setLimit_type(String limit_type) {
        this.limit_type = limit_type;
    }

    public int getTop_index() {
        return top_index;
    }

    public void setTop_index(int top_index) {
        this.top_index = top_index;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
