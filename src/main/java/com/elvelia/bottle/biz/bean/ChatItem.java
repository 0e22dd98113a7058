/*
 * Holds one entry of a TalkItem's chats list: a String ans_sex and a String content, both null
 * until set and returned unchanged.
 */
package com.elvelia.bottle.biz.bean;

public class ChatItem {

    private String ans_sex;
    private String content;

    public String getAns_sex() {
        return ans_sex;
    }

    public void setAns_sex(String ans_sex) {
        this.ans_sex = ans_sex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
