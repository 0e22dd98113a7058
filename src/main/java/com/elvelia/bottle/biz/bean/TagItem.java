/*
 * Pairs a public int id, which defaults to 0, with a title string.
 */
package com.elvelia.bottle.biz.bean;

public class TagItem
{

    public int id;

    public String title;
}
