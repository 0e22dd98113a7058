/*
 * Pairs a String id with a String src. Both start null and are stored and returned unchanged, with
 * no logic.
 */
package com.elvelia.bottle.biz.bean;

public class CpDressItem {

    private String id;
    private String src;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
