/*
 * Names a group, the user making the change and the user who becomes owner. The group id and new
 * owner id can be read back, but userId has a setter and no getter, so it can only be written
 * through this class.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Hand group ownership from userId to newOwnerId (request, and push 2508).
 */
public class LYTOGroup extends LYTBaseBean {

    private String userId;
    private String groupId;
    private String newOwnerId;

    public String getGroupId() {
        return groupId;
    }

    public String getNewOwnerId() {
        return newOwnerId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNewOwnerId(String newOwnerId) {
        this.newOwnerId = newOwnerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
