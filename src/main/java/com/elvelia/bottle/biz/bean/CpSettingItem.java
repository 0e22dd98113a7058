/*
 * Pairs a String name with a String total. total is text, so any numeric use needs parsing and a
 * null check first.
 */
package com.elvelia.bottle.biz.bean;

public class CpSettingItem {

    private String name;
    private String total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
