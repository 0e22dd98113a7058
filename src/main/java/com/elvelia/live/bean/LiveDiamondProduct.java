/*
 * Holds a diamond value and a total, both as strings with plain getters and setters, so any
 * arithmetic needs parsing first.
 */
package com.elvelia.live.bean;

public class LiveDiamondProduct {

    private String diamond;
    private String total;

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
