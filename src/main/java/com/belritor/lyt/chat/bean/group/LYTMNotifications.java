/*
 * Of its three ids, only targetId can be read back. userId and notificationId are write-only and
 * stay null until set.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Mark-notice-read request.
 */
public class LYTMNotifications extends LYTBaseBean {

    private String userId;
    private String targetId;
    private String notificationId;

    public String getTargetId() {
        return targetId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
