/*
 * Holds three BadgeAuthItem slots, named for education, house and car. Each is a public field and
 * also has a getter/setter pair that reads or writes that same field, so both routes stay in step.
 */
package com.elvelia.bottle.biz.bean;

public class BadgeAuthEntity
{

    public BadgeAuthItem edu_auth;

    public BadgeAuthItem house_auth;

    public BadgeAuthItem car_auth;

    public BadgeAuthItem getEdu_auth()
    {
        return edu_auth;
    }

    public void setEdu_auth(BadgeAuthItem edu_auth)
    {
        this.edu_auth = edu_auth;
    }

    public BadgeAuthItem getHouse_auth()
    {
        return house_auth;
    }

    public void setHouse_auth(BadgeAuthItem house_auth)
    {
        this.house_auth = house_auth;
    }

    public BadgeAuthItem getCar_auth()
    {
        return car_auth;
    }

    public void setCar_auth(BadgeAuthItem car_auth)
    {
        this.car_auth = car_auth;
    }
}
