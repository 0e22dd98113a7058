/*
 * Plain data holder: eight String properties, each with a getter and setter and no logic, so every
 * value starts as null and is stored and returned exactly as given. Property names keep their
 * underscores, so setBottle_id gives the bean property bottle_id, and a mapper that binds by
 * setter name needs keys spelled the same way.
 */
package com.elvelia.bottle.biz.bean;

public class Bottle {

    private String id;
    /**
     * Kept apart from id, and nothing here links the two values.
     */
    private String bottle_id;
    private String name;
    private String sex;
    private String avatar;
    private String content;
    private String bottle_image;
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBottle_id() {
        return bottle_id;
    }

    public void setBottle_id(String bottle_id) {
        this.bottle_id = bottle_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBottle_image() {
        return bottle_image;
    }

    public void setBottle_image(String bottle_image) {
        this.bottle_image = bottle_image;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
