/*
 * Holds the app id and app key for two vendors' push services behind plain getters and setters.
 * Nothing is checked or derived here, and the values are read back as they were set.
 */
package com.belritor.lyt.chat.push;

/**
 * The vendors' push credentials set through PushSdkHelper.
 */
public class Config {
    /**
     * All four stay null until their setters run, and any string is accepted.
     */
    private String xiaomiAppId;
    private String xiaomiAppKey;
    private String meizuAppId;
    private String meizuAppKey;

    public String getXiaomiAppId() {
        return xiaomiAppId;
    }

    public String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public String getMeizuAppId() {
        return meizuAppId;
    }

    public String getMeizuAppKey() {
        return meizuAppKey;
    }

    public void setXiaomiAppId(String xiaomiAppId) {
        this.xiaomiAppId = xiaomiAppId;
    }

    public void setXiaomiAppKey(String xiaomiAppKey) {
        this.xiaomiAppKey = xiaomiAppKey;
    }

    public void setMeizuAppId(String meizuAppId) {
        this.meizuAppId = meizuAppId;
    }

    public void setMeizuAppKey(String meizuAppKey) {
        this.meizuAppKey = meizuAppKey;
    }
}
