/*
 * Stores one key and its string value as a LitePal row; through this class only the value can be
 * read back.
 */
package com.elvelia.bottle.biz.model;

import org.litepal.crud.LitePalSupport;

public class MAppData extends LitePalSupport {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
