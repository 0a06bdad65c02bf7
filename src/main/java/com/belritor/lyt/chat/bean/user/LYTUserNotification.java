/*
 * Carries a per-user notification record made of four strings: user id, data version, attribute
 * and message type, read and written through plain getters and setters.
 */
package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTUserNotification extends LYTBaseBean {

    private String userId;
    private String dataVersion;
    private String attr;
    private String messageType;

    /**
     * No accessor validates or supplies a default, so any field that is never set stays null.
     */
    public String getAttr() {
        return attr;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getUserId() {
        return userId;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
