/*
 * Holds six mutable values, two ints and four strings, each with a plain getter and setter and no
 * checks.
 */
package com.elvelia.bottle.biz.bean;

public class AnchorSettingInfo {

    /**
     * status and anchor_status read 0 until set, and the four strings read null, so a reader
     * cannot tell an unset int from a stored 0.
     */
    private int status;
    private int anchor_status;
    private String src;
    private String pay_src;
    private String poster;
    private String weixin;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAnchor_status() {
        return anchor_status;
    }

    public void setAnchor_status(int anchor_status) {
        this.anchor_status = anchor_status;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getPay_src() {
        return pay_src;
    }

    public void setPay_src(String pay_src) {
        this.pay_src = pay_src;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
