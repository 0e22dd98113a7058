/*
 * Carries the strings for one chat: its id, the from and to uids, the user's avatar, and the other
 * party's avatar, name and sex. Every value is a String, sex included. No setter validates or
 * converts its input, so an unset field reads back as null.
 */
package com.elvelia.bottle.biz.bean;

public class JoinBottle
{

    private String chat_id;

    private String to_uid;

    private String user_avatar;

    public String getChat_id()
    {
        return chat_id;
    }

    public void setChat_id(String chat_id)
    {
        this.chat_id = chat_id;
    }

    public String getTo_uid()
    {
        return to_uid;
    }

    public void setTo_uid(String to_uid)
    {
        this.to_uid = to_uid;
    }

    public String getUser_avatar()
    {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar)
    {
        this.user_avatar = user_avatar;
    }

    public String getFrom_uid()
    {
        return from_uid;
    }

    public void setFrom_uid(String from_uid)
    {
        this.from_uid = from_uid;
    }

    public String getAnother_avatar()
    {
        return another_avatar;
    }

    public void setAnother_avatar(String another_avatar)
    {
        this.another_avatar = another_avatar;
    }

    public String getAnother_name()
    {
        return another_name;
    }

    public void setAnother_name(String another_name)
    {
        this.another_name = another_name;
    }

    public String getAnother_sex()
    {
        return another_sex;
    }

    public void setAnother_sex(String another_sex)
    {
        this.another_sex = another_sex;
    }

    /**
     * These fields sit after their accessors; that order has no effect on behaviour.
     */
    private String from_uid;

    private String another_avatar;

    private String another_name;

    private String another_sex;
}
