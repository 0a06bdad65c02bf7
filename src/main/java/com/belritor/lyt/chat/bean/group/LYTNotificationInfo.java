package com.belritor.lyt.chat.bean.group;

import java.util.List;

/**
 * Reply to add-notice; attach is the JSON list of attachments.
 */
public class LYTNotificationInfo {

    private String attach;
    private List<LYTNotificationAttach> notificationAttach;

    public String getAttach() {
        return attach;
    }

    public void setNotificationAttach(List<LYTNotificationAttach> notificationAttach) {
        this.notificationAttach = notificationAttach;
    }
}
