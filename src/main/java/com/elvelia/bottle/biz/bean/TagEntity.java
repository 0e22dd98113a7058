/*
 * Holds an id that is fixed at construction and read through getId, and a public name field that
 * can be reassigned directly.
 */
package com.elvelia.bottle.biz.bean;

public class TagEntity {

    private String id;
    public String name;

    public TagEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
