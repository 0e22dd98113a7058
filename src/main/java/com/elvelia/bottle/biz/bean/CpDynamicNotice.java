/*
 * Ties a dynamic_id, the DynamicItem itself, its list of DynamicItemAssets and another UserInfo to
 * the String notice_type, content and type. There is no logic; each setter stores its argument as
 * given.
 */
package com.elvelia.bottle.biz.bean;

import java.util.List;

public class CpDynamicNotice {

    /**
     * Kept apart from dynamic, and nothing here keeps it equal to dynamic.getId().
     */
    private String dynamic_id;
    private DynamicItem dynamic;
    /**
     * The list reference is stored without a copy. DynamicItem has its own list of the same
     * element type, and the two are not linked.
     */
    private List<DynamicItemAssets> dynamic_assets;
    private UserInfo another;
    private String notice_type;
    private String content;
    private String type;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public DynamicItem getDynamic() {
        return dynamic;
    }

    public void setDynamic(DynamicItem dynamic) {
        this.dynamic = dynamic;
    }

    public List<DynamicItemAssets> getDynamic_assets() {
        return dynamic_assets;
    }

    public void setDynamic_assets(List<DynamicItemAssets> dynamic_assets) {
        this.dynamic_assets = dynamic_assets;
    }

    public UserInfo getAnother() {
        return another;
    }

    public void setAnother(UserInfo another) {
        this.another = another;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
