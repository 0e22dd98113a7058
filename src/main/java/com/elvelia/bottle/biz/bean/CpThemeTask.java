/*
 * Bundles another_user, a task_index, a payload list of CpThemeTaskItem and a current_item, each
 * stored and returned as given.
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;

public class CpThemeTask {

    private UserInfo another_user;
    /**
     * An Integer, so it is null until set, and unboxing it to an int before then throws
     * NullPointerException. Nothing here checks it against payload's size.
     */
    private Integer task_index;
    private ArrayList<CpThemeTaskItem> payload;
    private CpThemeTaskItem current_item;

    public UserInfo getAnother_user() {
        return another_user;
    }

    public void setAnother_user(UserInfo another_user) {
        this.another_user = another_user;
    }

    public Integer getTask_index() {
        return task_index;
    }

    public void setTask_index(Integer task_index) {
        this.task_index = task_index;
    }

    public ArrayList<CpThemeTaskItem> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<CpThemeTaskItem> payload) {
        this.payload = payload;
    }

    public CpThemeTaskItem getCurrent_item() {
        return current_item;
    }

    public void setCurrent_item(CpThemeTaskItem current_item) {
        this.current_item = current_item;
    }
}
