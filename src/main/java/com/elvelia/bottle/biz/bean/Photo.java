/*
 * Pairs a path, fixed by the constructor because it has no setter, with a selected flag that
 * starts false and can be toggled.
 */
package com.elvelia.bottle.biz.bean;

public class Photo {

    private String path;
    private boolean selected;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
