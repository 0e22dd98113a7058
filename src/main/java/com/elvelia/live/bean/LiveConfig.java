/*
 * Holds two optional settings, appId and preset, through plain getters and setters; both stay null
 * until set.
 */
package com.elvelia.live.bean;

public class LiveConfig {
    private Long appId;
    private Integer preset;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Integer getPreset() {
        return preset;
    }

    public void setPreset(Integer preset) {
        this.preset = preset;
    }
}
