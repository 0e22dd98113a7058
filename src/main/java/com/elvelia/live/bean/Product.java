/*
 * Holds text and settings as mutable strings and lists, each reached through a plain getter and
 * setter, with nothing computed. Two text lists, tipList and ruleList, start filled with five
 * numbered Chinese lines each. useScore and vx start with non-null defaults, while the other
 * strings and scoreList start null until set. The list getters return the stored list objects
 * themselves, so a caller's changes to a returned list show up in this object.
 */
package com.elvelia.live.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Product {
    private String title;
    private String total;
    private String content;
    /**
     * Defaults to the string "0", and vx to an empty string, so these two read as non-null before
     * any setter runs.
     */
    private String useScore = "0";
    private String qq;
    private String vx = "";
    private String roomRule;
    private String downloadText;
    private String downloadSrc;
    private String onlineScore;
    /**
     * Each entry maps string keys to string values; the list starts null, unlike tipList and
     * ruleList.
     */
    private ArrayList<Map<String, String>> scoreList;
    /**
     * Starts with five numbered lines; setTipList replaces the whole list, while editing the list
     * returned by getTipList changes it in place.
     */
    private ArrayList<String> tipList = new ArrayList<>(Arrays.asList(
            "1. 成为会员后，每天免费赠送瓶子数量10，免费赠送聊天积分30，同时必定捡到异性瓶子",
            "2. 成为会员后，可以回应和发送图文瓶子",
            "3. 设备唯一码是当前设备的唯一支付认证",
            "4. 如果你有任何充值疑问或者使用疑问，请联系客服QQ",
            "5. 维护服务器需要高昂的费用，感谢你的支持"
    ));

    private ArrayList<String> ruleList = new ArrayList<>(Arrays.asList(
            "1. 每丢一个瓶子 积分+1 每天上限10",
            "2. 每天瓶子用完后会消耗积分 1瓶子消耗1积分",
            "3. 每天普通用户赠送5瓶子和15积分，会员赠送10瓶子和30积分，该部分不可累积",
            "4. 会员可以回应和打开图文瓶子",
            "5. 商务合作请联系客服QQ"
    ));

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVx() {
        return vx;
    }

    public void setVx(String vx) {
        this.vx = vx;
    }

    public String getRoomRule() {
        return roomRule;
    }

    public void setRoomRule(String roomRule) {
        this.roomRule = roomRule;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Map<String, String>> getScoreList() {
        return scoreList;
    }

    public void setScoreList(ArrayList<Map<String, String>> scoreList) {
        this.scoreList = scoreList;
    }

    public ArrayList<String> getTipList() {
        return tipList;
    }

    public void setTipList(ArrayList<String> tipList) {
        this.tipList = tipList;
    }

    public ArrayList<String> getRuleList() {
        return ruleList;
    }

    public void setRuleList(ArrayList<String> ruleList) {
        this.ruleList = ruleList;
    }

    public String getUseScore() {
        return useScore;
    }

    public void setUseScore(String useScore) {
        this.useScore = useScore;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getDownloadSrc() {
        return downloadSrc;
    }

    public void setDownloadSrc(String downloadSrc) {
        this.downloadSrc = downloadSrc;
    }

    public String getOnlineScore() {
        return onlineScore;
    }

    public void setOnlineScore(String onlineScore) {
        this.onlineScore = onlineScore;
    }
}
