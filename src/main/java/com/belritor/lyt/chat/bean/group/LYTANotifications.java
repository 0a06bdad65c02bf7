/*
 * Request fields for a new notice. Every field has a setter, but only the typed attachment list
 * has a getter.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import java.util.List;

/**
 * Add-notice request; attach is the JSON list of uploaded attachments.
 */
public class LYTANotifications extends LYTBaseBean {

    private String userId;
    private String title;
    private String content;
    /**
     * attach and lytNotificationAttaches are set separately, and nothing here keeps them in step.
     * Setting one leaves the other as it was.
     */
    private String attach;
    private String targetId;
    private List<LYTNotificationAttach> lytNotificationAttaches;

    public List<LYTNotificationAttach> getLytNotificationAttaches() {
        return lytNotificationAttaches;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLytNotificationAttaches(List<LYTNotificationAttach> lytNotificationAttaches) {
        this.lytNotificationAttaches = lytNotificationAttaches;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
