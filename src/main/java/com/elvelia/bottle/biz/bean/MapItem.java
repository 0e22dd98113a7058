/*
 * Holds one public name string, with no accessors and no default.
 */
package com.elvelia.bottle.biz.bean;

public class MapItem
{

    public String name;
}
