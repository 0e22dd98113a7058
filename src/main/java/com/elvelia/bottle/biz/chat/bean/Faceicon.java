/*
 * Plain mutable holder for one face entry, with a getter and a setter for each field and no
 * checks, so any field stays null or false until it is set. The list field holds entries of this
 * same type, so one Faceicon can act as a group of other Faceicons.
 */
package com.elvelia.bottle.biz.chat.bean;

import java.util.ArrayList;

public class Faceicon {

    private String id;
    private String title;
    private boolean use_flag;
    /**
     * Nested entries of the same type; null until set, not an empty list.
     */
    private ArrayList<Faceicon> list;
    private String face_id;
    private String url;
    private String collect_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boolean getter named after the field rather than the usual is-prefix form.
     */
    public boolean getUse_flag() {
        return use_flag;
    }

    public void setUse_flag(boolean use_flag) {
        this.use_flag = use_flag;
    }

    public ArrayList<Faceicon> getList() {
        return list;
    }

    public void setList(ArrayList<Faceicon> list) {
        this.list = list;
    }

    public String getFace_id() {
        return face_id;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }
}
