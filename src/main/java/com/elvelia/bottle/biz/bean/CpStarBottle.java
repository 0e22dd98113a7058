/*
 * Pairs two sides of one record. For the user and for the other party it keeps a star id, a
 * content string and a UserInfo, each read and written through getter/setter pairs with no checks.
 * Nothing here keeps an id string in step with its UserInfo object.
 */
package com.elvelia.bottle.biz.bean;

public class CpStarBottle
{

    private String user_star_id;

    private String another_star_id;

    public String getUser_star_id()
    {
        return user_star_id;
    }

    public void setUser_star_id(String user_star_id)
    {
        this.user_star_id = user_star_id;
    }

    public String getAnother_star_id()
    {
        return another_star_id;
    }

    public void setAnother_star_id(String another_star_id)
    {
        this.another_star_id = another_star_id;
    }

    public String getUser_content()
    {
        return user_content;
    }

    public void setUser_content(String user_content)
    {
        this.user_content = user_content;
    }

    public String getAnother_content()
    {
        return another_content;
    }

    public void setAnother_content(String another_content)
    {
        this.another_content = another_content;
    }

    public UserInfo getUser()
    {
        return user;
    }

    public void setUser(UserInfo user)
    {
        this.user = user;
    }

    public UserInfo getAnother_user()
    {
        return another_user;
    }

    public void setAnother_user(UserInfo another_user)
    {
        this.another_user = another_user;
    }

    /**
     * These four fields are declared after the accessors that use them, and each reads null until
     * its setter runs.
     */
    private String user_content;

    private String another_content;

    private UserInfo user;

    private UserInfo another_user;


}
