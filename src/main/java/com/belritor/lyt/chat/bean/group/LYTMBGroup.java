/*
 * groupId can be both set and read, while userId is write-only; both stay null until set.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Group-members request for userId.
 */
public class LYTMBGroup extends LYTBaseBean {

    private String userId;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
