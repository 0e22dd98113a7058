/*
 * Holds one user's profile as a mutable bean, covering identity, avatar and frame, location codes,
 * VIP and badge flags, visit counters and dating-profile attributes, nearly all kept as strings.
 * Plain getters and setters store and return fields as given. A set of derived getters builds
 * display text from those fields: unit suffixes for height and weight, labelled lines for
 * education, income, housing and habits, a joined label from the first three tags, a comma list of
 * tag ids, province and city text with certain characters stripped, and a sex label. Some fields
 * start as empty strings, false or 0.0, and others stay null until a setter runs, which decides
 * which derived getters work on a fresh instance.
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    private String id;
    private String name;
    private String avatar = "";//头像
    private String type;
    private String role;
    /**
     * Defaults to empty so getSexName works on a fresh instance; only exactly "1" is read as the
     * first label by getSexName and isMan, and any other value, including empty, falls to the
     * second.
     */
    private String sex = "";//1男
    private String age = "";
    private String auth_type;

    private String cp_avatar = "";//cp头像
    private String cp_say = "";
    /**
     * Starts as an empty list, so getTag_text_name and getTagIdStr return empty text on a fresh
     * instance; setTag_list replaces the reference, and both of those getters throw if it was set
     * to null.
     */
    private ArrayList<BasicEntity> tag_list = new ArrayList<>();//标签列表
    private ArrayList<BasicEntity> badge_auth_list=new ArrayList<>();


    private String area_code="";
    private String street_code="";
    private String province_code ="";
    private String city_code="";
    private String hometown;//hometown
    /**
     * Set here and again in the constructor; it is separate from hasVip and hasVipSuper, which are
     * the only flags getHasOneVip reads.
     */
    private Boolean is_vip= false;
    /**
     * A primitive int, so it defaults to 0 and can never be null, unlike the Boolean and String
     * fields around it.
     */
    private int has_charge;
    public int getHas_charge() {
        return has_charge;
    }

    public void setHas_charge(int has_charge) {
        this.has_charge = has_charge;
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

    public Boolean getHas_load_frame() {
        return has_load_frame;
    }

    public void setHas_load_frame(Boolean has_load_frame) {
        this.has_load_frame = has_load_frame;
    }

    public String getAvatar_frame_count() {
        return avatar_frame_count;
    }

    public void setAvatar_frame_count(String avatar_frame_count) {
        this.avatar_frame_count = avatar_frame_count;
    }

    public String getAvatar_frame() {
        return avatar_frame;
    }

    public void setAvatar_frame(String avatar_frame) {
        this.avatar_frame = avatar_frame;
    }

    public String getAvatar_frame_time() {
        return avatar_frame_time;
    }

    public void setAvatar_frame_time(String avatar_frame_time) {
        this.avatar_frame_time = avatar_frame_time;
    }

    /**
     * Unlike the fields above, these four have no initializer and the constructor leaves them
     * alone, so they stay null until set; getHeightName and getWeightName call isEmpty on height
     * and weight and need a setter call first.
     */
    private String height;
    private String weight;
    private String charm;
    private String constellation;

    private String visit_count;
    private String visit_total_count;

    /**
     * Neither flag is set by the constructor, so both getters return null on a fresh instance and
     * unboxing them to boolean throws.
     */
    private Boolean is_super_vip;
    private Boolean discount_flag;
    /**
     * Boxed Doubles, but the constructor sets both to 0.0, so a fresh instance reads as
     * coordinates (0, 0) rather than null.
     */
    private Double lng;
    private Double lat;
    private String close_type="";
    private String close_content="";
    private String close_time="";
    private String marry_text="";
    private String vip_show_flag="";
    private String visit_show_flag="";
    private String limit_time="";
    private String birthday="";
    private String show_age_flag="";
    private String show_position_flag="";

    private String avatar_frame="";
    private String avatar_frame_time="";
    private String avatar_frame_count="";
    private Boolean has_load_frame=false;

    /**
     * Field initializers run before this body, so values set here win. The body repeats several
     * declared defaults and gives non-null starting values to fields declared without one, such as
     * all_badge, the unread and blur flags, read_flag, lng, lat, hasVip, hasVipSuper and the
     * create and update times. Fields it skips, for example id, name, hasCpAsk and the profile
     * attributes from high_type to marry_type, remain null.
     */
    public UserInfo() {
        this.visit_count = "";
        this.visit_total_count = "";
        this.all_badge = new ArrayList<>();
        this.blur_flag = false;
        this.new_unread_flag = false;
        this.read_flag = "";
        this.lng = 0.0;
        this.lat = 0.0;
        this.is_vip = false;
        // Both VIP flags start false so getHasOneVip can unbox them on a fresh instance without a
        // null check.
        this.hasVip = false;
        this.hasVipSuper = false;
        this.create_time = "";
        this.update_time = "";
        this.close_type = "";
        this.close_content ="";
        this.close_time = "";
        marry_text = "";
        vip_show_flag = "";
        visit_show_flag = "";
        show_age_flag = "";
        show_position_flag = "";
        limit_time = "";
        birthday = "";
        this.avatar_frame = "";
        this.avatar_frame_time = "";
        this.avatar_frame_count = "";
        has_load_frame = false;
    }

    public String getBirthday() { return birthday;}

    public void setBirthday(String birthday) {  this.birthday = birthday;}

    public ArrayList<BasicEntity> getBadge_auth_list() {
        return badge_auth_list;
    }

    public void setBadge_auth_list(ArrayList<BasicEntity> badge_auth_list) {
        this.badge_auth_list = badge_auth_list;
    }

    public String getLimit_time() {
        return limit_time;
    }

    public void setLimit_time(String limit_time) {
        this.limit_time = limit_time;
    }

    public String getVip_show_flag() { return vip_show_flag;}

    public void setVip_show_flag(String vip_show_flag) {  this.vip_show_flag = vip_show_flag;}

    public String getVisit_show_flag() { return visit_show_flag;}

    public void setVisit_show_flag(String visit_show_flag) { this.visit_show_flag = visit_show_flag;}

    public String getMarry_text() {
        return marry_text;
    }

    public void setMarry_text(String marry_text) {
        this.marry_text = marry_text;
    }

    public String getClose_type() {
        return close_type;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    public String getClose_content() {
        return close_content;
    }

    public void setClose_content(String close_content) {
        this.close_content = close_content;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    private String  read_flag;
    private Boolean new_unread_flag;
    private Boolean blur_flag;
    private ArrayList<BasicEntity>  all_badge;

    private Boolean hasCpAsk;
    private Boolean hasVip;
    private Boolean hasVipSuper;
    private String account_name;
    /**
     * Single badge entities, null until set, kept apart from the all_badge and badge_auth_list
     * lists.
     */
    private BasicEntity badge_show;
    private BasicEntity badge_daka;

    private String open_id;
    private String create_time;
    private String update_time;

    public String getRead_flag() {
        return read_flag;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public Boolean getNew_unread_flag() {
        return new_unread_flag;
    }

    public void setNew_unread_flag(Boolean new_unread_flag) {
        this.new_unread_flag = new_unread_flag;
    }

    public Boolean getBlur_flag() {
        return blur_flag;
    }

    public void setBlur_flag(Boolean blur_flag) {
        this.blur_flag = blur_flag;
    }

    /**
     * These profile attributes have no default and stay null until set. Each *_tag getter below
     * calls isEmpty on its field, so it throws NullPointerException if the field was never set and
     * returns empty text if the field was set to an empty string.
     */
    private String high_type;
    private String school;
    private String job;
    private String live_position;
    private String resource_type;
    private String tag_text;

    private String rest_count;
    private String score;
    private String end_time;
    private String edu;
    private String income;
    private String house_type;
    private String car_type;
    private String smoke_flag;
    private String drink_flag;
    private String children_flag;

    private String marry_type;

    public Double getLng() {return lng;}

    public void setLng(Double lng) {this.lng = lng;}

    public Double getLat() {return lat;}

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Boolean getIs_super_vip() {
        return is_super_vip;
    }

    public void setIs_super_vip(Boolean is_super_vip) {
        this.is_super_vip = is_super_vip;
    }

    public ArrayList<BasicEntity> getAll_badge() {return all_badge;}

    public void setAll_badge(ArrayList<BasicEntity> all_badge) {this.all_badge = all_badge;}

    public String getVisit_total_count() {
        return visit_total_count;
    }

    public void setVisit_total_count(String visit_total_count) {
        this.visit_total_count = visit_total_count;
    }

    public String getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(String visit_count) {
        this.visit_count = visit_count;
    }

    public Boolean getHasCpAsk() {
        return hasCpAsk;
    }

    public void setHasCpAsk(Boolean hasCpAsk) {
        this.hasCpAsk = hasCpAsk;
    }

    /**
     * True when either the basic or the super VIP flag is true; is_vip and is_super_vip play no
     * part. The || short-circuits, so hasVipSuper is unboxed only when hasVip is false, and a null
     * in whichever flag is reached throws on unboxing.
     */
    public Boolean getHasOneVip() {return hasVip || hasVipSuper;
    }

    public Boolean getHasVip() {
        return hasVip;
    }

    public void setHasVip(Boolean hasVip) {
        this.hasVip = hasVip;
    }

    public Boolean getHasVipSuper() {
        return hasVipSuper;
    }

    public void setHasVipSuper(Boolean hasVipSuper) {
        this.hasVipSuper = hasVipSuper;
    }

    public String getAccount_name() {return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public BasicEntity getBadge_show() {
        return badge_show;
    }

    public void setBadge_show(BasicEntity badge_show) {this.badge_show = badge_show;}

    public BasicEntity getBadge_daka() {
        return badge_daka;
    }

    public void setBadge_daka(BasicEntity badge_daka) {this.badge_daka = badge_daka;}

    public Boolean getDiscount_flag() {
        return discount_flag;
    }

    public void setDiscount_flag(Boolean discount_flag) {
        this.discount_flag = discount_flag;
    }

    private String history_id;
    public String getHistory_id() {
        return history_id;
    }

    public void setHistory_id(String history_id) {
        this.history_id = history_id;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it alter what
     * getTag_text_name and getTagIdStr produce.
     */
    public ArrayList<BasicEntity> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<BasicEntity> tag_list) {
        this.tag_list = tag_list;
    }

    public String getCp_avatar() {
        return cp_avatar;
    }
    public void setCp_avatar(String cp_avatar) {
        this.cp_avatar = cp_avatar;
    }
    public String getWeight() {return weight;}
    /**
     * Appends the unit to the stored text, for example "60" becomes "60kg"; an empty weight gives
     * empty text instead of a bare unit.
     */
    public String getWeightName() {
        if (weight.isEmpty()) return "";
        return weight+"kg";
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getLive_position() {
        return live_position;
    }
    /**
     * Returns exactly the same value as getLive_position, with no formatting and no null check.
     */
    public String getLive_position_tag() {
        return live_position;
    }

    public void setLive_position(String live_position) {
        this.live_position = live_position;
    }

    public String getMarry_type() {
        return marry_type;
    }

    /**
     * Checks run in this order: empty gives empty text, text containing 不限 gives a fixed phrase,
     * text containing 年 is wrapped in a sentence, and anything else is returned as is. A value
     * containing both characters takes the fixed phrase. For example "3年内" becomes "Ta期待3年内结婚".
     */
    public String getMarry_type_tag() {
        if (marry_type.isEmpty()) return "";
        if (marry_type.contains("不限")){
            return "结婚时机不限";
        }
        if (marry_type.contains("年")){
            return "Ta期待"+marry_type+"结婚";
        }
        return marry_type;
    }

    public void setMarry_type(String marry_type) {
        this.marry_type = marry_type;
    }

    /**
     * Null-safe, unlike most getters here: returns empty text if setCp_say was given null.
     */
    public String getCp_say() {
        if (cp_say==null){
            return "";
        }
        return cp_say;
    }

    public void setCp_say(String cp_say) {
        this.cp_say = cp_say;
    }
    public String getEdu() {
        return edu;
    }

    /**
     * The other *_tag getters below follow the same pattern: empty stays empty, and otherwise a
     * fixed label, a colon and a space are placed before the value.
     */
    public String getEdu_tag() {
        if (edu.isEmpty()) return "";
        return "学历: " + edu;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public String getIncome() {
        return income;
    }

    public String getIncome_tag() {
        if (income.isEmpty()) return "";
        return "月收入: " + income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getHouse_type() {
        return house_type;
    }

    public String getHouse_type_tag() {
        if (house_type.isEmpty()) return "";
        return "住房情况: " + house_type;
    }

    public void setHouse_type(String house_type) {
        this.house_type = house_type;
    }

    public String getCar_type() {
        return car_type;
    }

    public String getCar_type_tag() {
        if (car_type.isEmpty()) return "";
        return "买车情况: " + car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getSmoke_flag() {
        return smoke_flag;
    }

    public String getSmoke_flag_tag() {
        if (smoke_flag.isEmpty()) return "";
        return "抽烟: " + smoke_flag;
    }

    public void setSmoke_flag(String smoke_flag) {
        this.smoke_flag = smoke_flag;
    }

    public String getDrink_flag_tag() {
        if (drink_flag.isEmpty()) return "";
        return "喝酒: " + drink_flag;
    }

    public String getDrink_flag() {
        return drink_flag;
    }

    public void setDrink_flag(String drink_flag) {
        this.drink_flag = drink_flag;
    }

    public String getChildren_flag() {
        return children_flag;
    }

    public String getChildren_flag_tag() {
        if (children_flag.isEmpty()) return "";
        return "要孩子: " + children_flag;
    }

    public void setChildren_flag(String children_flag) {
        this.children_flag = children_flag;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public String getTag_text() {
        return tag_text;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }

    public String getHigh_type() {
        return high_type;
    }

    public void setHigh_type(String high_type) {
        this.high_type = high_type;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Same pattern as getWeightName, for example "170" becomes "170cm"; height is null by default,
     * so it must be set first.
     */
    public String getHeightName() {
        if (height.isEmpty()) return "";
        return height+"cm";
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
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

    public String getArea_code() {return area_code;}

    public void setArea_code(String area_code) {this.area_code = area_code;}

    public String getStreet_code() {return street_code;}

    public void setStreet_code(String street_code) {this.street_code = street_code;}

    public String getCharm() {return charm;}

    public void setCharm(String charm) {this.charm = charm;}

    private String sign_content;
    public String getSign_content() {
        return sign_content;
    }

    public void setSign_content(String sign_content) {
        this.sign_content = sign_content;
    }

    private String avatar_bg;
    public String getAvatar_bg() {
        return avatar_bg;
    }

    public void setAvatar_bg(String avatar_bg) {
        this.avatar_bg = avatar_bg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Builds a display line from the titles of the first three tags only; with fewer than three
     * tags it returns empty text rather than a shorter line. Each title gets the three-character
     * separator " · " appended, and the last three characters are then cut off, so titles A, B, C,
     * D give "A · B · C · " and then "A · B · C". subList is a view of tag_list and is only read
     * here.
     */
    public String getTag_text_name() {
        if (tag_list.size() < 3) {
            return "";
        }
        List<BasicEntity> entityList = tag_list.subList(0, 3);
        StringBuilder sb = new StringBuilder();
        for (BasicEntity entity : entityList) {
            sb.append(entity.getTag_title()).append(" · ");
        }
        return sb.substring(0, sb.length() - 3);
    }

    /**
     * Joins every tag id, trimmed of surrounding whitespace, with commas and then drops the
     * trailing comma. For example, ids " 7" and "12 " give "7,12," and then "7,12". An empty list
     * gives empty text, and a null id throws on trim.
     */
    public String getTagIdStr() {
        if (tag_list.size() < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tag_list.size(); i++) {
            sb.append(tag_list.get(i).getTag_id().trim()).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Removes every 省 or 市 character wherever it occurs, not only at the end, so "广东省" becomes
     * "广东". The empty default gives empty text, and a province_code set to null throws.
     */
    public String getProvince_code_name() {
        return province_code.replaceAll("[省市]", "");
    }

    /**
     * Same stripping as getProvince_code_name, applied to city_code, so a 省 inside a city value is
     * removed too.
     */
    public String getCity_code_name() {
        return city_code.replaceAll("[省市]", "");
    }

    /**
     * Plain string concatenation: "25" gives "25岁", the empty default gives the suffix alone, and
     * a null age gives the text "null" followed by the suffix.
     */
    public String getAgeName() {return age+"岁";}

    /**
     * Calls equals on sex, so a sex set to null throws here; isMan below checks for null first.
     */
    public String getSexName() {
        return sex.equals("1") ? "男":"女";
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * True only when sex is exactly "1"; null or any other value gives false.
     */
    public Boolean isMan() {
        return sex != null && sex.equals("1");
    }
    /**
     * Stored and returned as strings with no parsing, so callers must convert them before doing
     * arithmetic.
     */
    public String getRest_count() {return rest_count;}
    public void setRest_count(String rest_count) {this.rest_count = rest_count;}
    public String getScore() {return score;}
    public void setScore(String score) {this.score = score;}
    /**
     * Independent of hasVip; getHasOneVip never reads this flag.
     */
    public Boolean getIs_vip() {
        return is_vip;
    }
    public void setIs_vip(Boolean is_vip) {
        this.is_vip = is_vip;
    }
    public String getEnd_time() {
        return end_time;
    }
    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
