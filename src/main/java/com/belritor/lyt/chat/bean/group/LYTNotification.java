/*
 * Holds one notice id on top of the LYTBaseBean fields; the id is set before use and read back
 * through its getter.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Delete-notice request, and query of one notice.
 */
public class LYTNotification extends LYTBaseBean {

    private String notificationId;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
