/*
 * Holds seven String values. Six are private, each with a getter and setter. type is a public
 * field with no accessors, so it is read and written directly, and a mapper binds it only if it
 * handles public fields as well as setters.
 */
package com.elvelia.bottle.biz.bean;

public class LiveDynamicBtn {

    public String type;
    private String title;
    private String desc;
    private String tag_name;
    private String btn_src;
    private String icon_src;
    private String link_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getBtn_src() {
        return btn_src;
    }

    public void setBtn_src(String btn_src) {
        this.btn_src = btn_src;
    }

    public String getIcon_src() {
        return icon_src;
    }

    public void setIcon_src(String icon_src) {
        this.icon_src = icon_src;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
