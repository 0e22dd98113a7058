/*
 * Wraps a TalkItem list; the getter returns the stored list itself, which is null until set.
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;

public class TalkList
{
    private ArrayList<TalkItem> list;

    public ArrayList<TalkItem> getList()
    {
        return list;
    }

    public void setList(ArrayList<TalkItem> list)
    {
        this.list = list;
    }
}
