/*
 * Groups eight CpSettingItem slots behind plain getter/setter pairs with no logic, so any slot
 * never set stays null. Five slots have plain names (two, forever, one, three, year) and three
 * carry a _super suffix (one_super, three_super, year_super). Only one, three and year have a
 * matching _super slot. Accessor names keep the underscores exactly, as in getOne_super.
 */
package com.elvelia.bottle.biz.bean;

public class CpChargeSettingEntity
{

    private CpSettingItem two;

    private CpSettingItem forever;

    private CpSettingItem one_super;

    private CpSettingItem three_super;

    private CpSettingItem year_super;

    public CpSettingItem getTwo()
    {
        return two;
    }

    public void setTwo(CpSettingItem two)
    {
        this.two = two;
    }

    public CpSettingItem getForever()
    {
        return forever;
    }

    public void setForever(CpSettingItem forever)
    {
        this.forever = forever;
    }

    public CpSettingItem getOne_super()
    {
        return one_super;
    }

    public void setOne_super(CpSettingItem one_super)
    {
        this.one_super = one_super;
    }

    public CpSettingItem getThree_super()
    {
        return three_super;
    }

    public void setThree_super(CpSettingItem three_super)
    {
        this.three_super = three_super;
    }

    public CpSettingItem getYear_super()
    {
        return year_super;
    }

    public void setYear_super(CpSettingItem year_super)
    {
        this.year_super = year_super;
    }

    /**
     * These three fields are declared after the accessors above but belong to the same bean, and
     * where they are declared does not change how it behaves.
     */
    private CpSettingItem one;

    private CpSettingItem three;

    private CpSettingItem year;

    public CpSettingItem getOne()
    {
        return one;
    }

    public void setOne(CpSettingItem one)
    {
        this.one = one;
    }

    public CpSettingItem getThree()
    {
        return three;
    }

    public void setThree(CpSettingItem three)
    {
        this.three = three;
    }

    public CpSettingItem getYear()
    {
        return year;
    }

    public void setYear(CpSettingItem year)
    {
        this.year = year;
    }


}
