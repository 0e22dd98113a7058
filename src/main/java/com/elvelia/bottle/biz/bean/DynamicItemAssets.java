/*
 * Describes one asset by three Strings, src, size and type, stored and returned unchanged. size is
 * text, so any number in it must be parsed by the reader.
 */
package com.elvelia.bottle.biz.bean;

public class DynamicItemAssets {

    private String src;
    private String size;
    private String type;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
