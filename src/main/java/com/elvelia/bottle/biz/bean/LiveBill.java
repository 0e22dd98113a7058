/*
 * Holds one bill row as four Strings: from_text, create_time, bill_type and diamond. Because
 * diamond is a String, summing rows means parsing each value first, so "30" and "12" give 42. A
 * null or non-numeric entry must be handled before adding.
 */
package com.elvelia.bottle.biz.bean;

public class LiveBill {

    private String from_text;
    private String create_time;
    private String bill_type;
    private String diamond;

    public String getFrom_text() {
        return from_text;
    }

    public void setFrom_text(String from_text) {
        this.from_text = from_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBill_type() {
        return bill_type;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }
}
