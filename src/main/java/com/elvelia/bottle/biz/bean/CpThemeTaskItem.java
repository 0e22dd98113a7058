/*
 * Holds a String content and two independent booleans, checked and another_checked, read through
 * get methods rather than is methods. Both flags start false, and setting one never changes the
 * other.
 */
package com.elvelia.bottle.biz.bean;

public class CpThemeTaskItem {

    private String content;
    private boolean checked;
    private boolean another_checked;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getAnother_checked() {
        return another_checked;
    }

    public void setAnother_checked(boolean another_checked) {
        this.another_checked = another_checked;
    }
}
