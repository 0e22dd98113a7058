/*
 * Holds fourteen String properties: a location type, four region codes (province, city, area,
 * street), a new-location flag, a sex, an age range, tags with their text, two show flags and a
 * count. Everything is text, including the ages, flags and count. Nothing is parsed, range-checked
 * or defaulted here, and every unset value is null.
 */
package com.elvelia.bottle.biz.bean;

public class CpMatchSetting {

    private String location_type;
    /**
     * The four codes are independent fields. Nothing here requires a city_code to match its
     * province_code, or clears the lower levels when a higher one changes.
     */
    private String province_code;
    private String city_code;
    private String area_code;
    private String street_code;
    private String new_location_flag;
    private String sex;
    /**
     * start_age and end_age are Strings, so comparing them as text puts "9" after "10". They must
     * be parsed to numbers before any range check, and nothing here ensures start_age is not above
     * end_age.
     */
    private String start_age;
    private String end_age;
    /**
     * tags and tags_text are set separately, so changing one does not update the other.
     */
    private String tags;
    private String tags_text;
    private String show_age_flag;
    private String show_position_flag;
    private String be_hello_count;

    public String getLocation_type() {
        return location_type;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getStreet_code() {
        return street_code;
    }

    public void setStreet_code(String street_code) {
        this.street_code = street_code;
    }

    public String getNew_location_flag() {
        return new_location_flag;
    }

    public void setNew_location_flag(String new_location_flag) {
        this.new_location_flag = new_location_flag;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStart_age() {
        return start_age;
    }

    public void setStart_age(String start_age) {
        this.start_age = start_age;
    }

    public String getEnd_age() {
        return end_age;
    }

    public void setEnd_age(String end_age) {
        this.end_age = end_age;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags_text() {
        return tags_text;
    }

    public void setTags_text(String tags_text) {
        this.tags_text = tags_text;
    }

    public String getShow_age_flag() {
        return show_age_flag;
    }

    public void setShow_age_flag(String show_age_flag) {
        this.show_age_flag = show_age_flag;
    }

    public String getShow_position_flag() {
        return show_position_flag;
    }

    public void setShow_position_flag(String show_position_flag) {
        this.show_position_flag = show_position_flag;
    }

    public String getBe_hello_count() {
        return be_hello_count;
    }

    public void setBe_hello_count(String be_hello_count) {
        this.be_hello_count = be_hello_count;
    }
}
