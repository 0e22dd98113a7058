/*
 * Holds one user's usage counters as a mutable bean: counts for chats, audio, super shows, matches
 * and greetings, totals for three of them, plus name, type, status and time stamps. Every count is
 * a String, so callers must parse values before arithmetic or comparison, and no method here
 * validates or computes anything. All fields except super_show_flag, which starts false, are null
 * until a setter runs.
 */
package com.elvelia.bottle.biz.bean;

public class UserLimitCount {

    /**
     * Per-feature counts have no default, so a value never set reads as null, not "0".
     */
    private String id;
    private String user_id;
    private String score;
    private String bottle;
    private String online_chat_count;
    private String online_audio_count;
    private String super_show_count;
    private String match_count;
    private String hello_count;
    private String mate_match_count;
    private String be_hello_count;


    /**
     * Only chat, audio and super show have a total_ counterpart; no method here relates a count to
     * its total or keeps one within the other.
     */
    private String total_online_chat_count;
    private String total_online_audio_count;
    private String total_super_show_count;
    private String name;
    private String type;
    private String status;
    /**
     * Kept as raw text; nothing here parses it or compares it with super_show_flag.
     */
    private String super_show_time;
    private String create_time;
    private String update_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getBottle() {
        return bottle;
    }

    public void setBottle(String bottle) {
        this.bottle = bottle;
    }

    public String getOnline_chat_count() {
        return online_chat_count;
    }

    public void setOnline_chat_count(String online_chat_count) {
        this.online_chat_count = online_chat_count;
    }

    public String getOnline_audio_count() {
        return online_audio_count;
    }

    public void setOnline_audio_count(String online_audio_count) {
        this.online_audio_count = online_audio_count;
    }

    public String getSuper_show_count() {
        return super_show_count;
    }

    public void setSuper_show_count(String super_show_count) {
        this.super_show_count = super_show_count;
    }

    public String getMatch_count() {
        return match_count;
    }

    public void setMatch_count(String match_count) {
        this.match_count = match_count;
    }

    public String getHello_count() {
        return hello_count;
    }

    public void setHello_count(String hello_count) {
        this.hello_count = hello_count;
    }

    public String getMate_match_count() {
        return mate_match_count;
    }

    public void setMate_match_count(String mate_match_count) {
        this.mate_match_count = mate_match_count;
    }

    public String getBe_hello_count() {
        return be_hello_count;
    }

    public void setBe_hello_count(String be_hello_count) {
        this.be_hello_count = be_hello_count;
    }

    public String getTotal_online_chat_count() {
        return total_online_chat_count;
    }

    public void setTotal_online_chat_count(String total_online_chat_count) {
        this.total_online_chat_count = total_online_chat_count;
    }

    public String getTotal_online_audio_count() {
        return total_online_audio_count;
    }

    public void setTotal_online_audio_count(String total_online_audio_count) {
        this.total_online_audio_count = total_online_audio_count;
    }

    public String getTotal_super_show_count() {
        return total_super_show_count;
    }

    public void setTotal_super_show_count(String total_super_show_count) {
        this.total_super_show_count = total_super_show_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSuper_show_time() {
        return super_show_time;
    }

    public void setSuper_show_time(String super_show_time) {
        this.super_show_time = super_show_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Declared after the methods, which Java allows; it starts false, so the getter returns false
     * on a fresh instance. The setter accepts null, and after that, unboxing the getter's result
     * throws.
     */
    private Boolean super_show_flag= false;

    public Boolean getSuper_show_flag() {
        return super_show_flag;
    }

    public void setSuper_show_flag(Boolean super_show_flag) {
        this.super_show_flag = super_show_flag;
    }
}
