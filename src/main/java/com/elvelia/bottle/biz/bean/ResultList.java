/*
 * Wraps an ArrayList of T together with total_count, last_time and pay_text Strings. setList keeps
 * the given reference, so edits to that list after the call show through getList. total_count is
 * text and needs parsing before it can be compared with list.size().
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;

public class ResultList<T> {

    private ArrayList<T> list;
    private String total_count;
    private String last_time;
    private String pay_text;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getPay_text() {
        return pay_text;
    }

    public void setPay_text(String pay_text) {
        this.pay_text = pay_text;
    }
}
