/*
 * Holds three strings (actionType, skey and skeyName), each set and read on its own through a
 * getter/setter pair. None has a default, so each reads null until it is set.
 */
package com.elvelia.bottle.biz.bean;

public class LoginBean
{

    private String actionType;

    private String skey;

    private String skeyName;



    public String getSkeyName()
    {
        return skeyName;
    }

    public void setSkeyName(String skeyName)
    {
        this.skeyName = skeyName;
    }

    public String getSkey()
    {
        return skey;
    }

    public void setSkey(String skey)
    {
        this.skey = skey;
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }


}
