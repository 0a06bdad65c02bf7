/*
 * Two string ids, each with a getter and a setter, null until set. As a LYTBaseBean it can be
 * passed to DataStore.groupExit.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * userId leaves group groupId.
 */
public class LYTEGroup extends LYTBaseBean {

    private String userId;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
