/*
 * Holds a duration and a total as strings, both null until set; this class applies no unit or
 * format to either.
 */
package com.elvelia.live.bean;

public class LiveEnd {

    private String duration;
    private String total;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
