/*
 * Describes one gift by id, name, icon, diamond and url; all are strings with plain getters and
 * setters, and each is null until set.
 */
package com.elvelia.live.bean;

public class LiveGift {

    private String id;
    private String name;
    private String icon;
    /**
     * Kept as a string like the diamond field of LiveDiamondProduct, so comparing or summing
     * values needs parsing first.
     */
    private String diamond;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
