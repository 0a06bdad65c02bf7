/*
 * Only groupId has a setter. userId and groupOwnerId are filled solely by parsing, so an instance
 * built locally leaves them null.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * userId left group groupId (push 2505); empty, the local group-list query.
 */
public class LYTLGroup extends LYTBaseBean {

    private String groupId;
    private String userId;
    private String groupOwnerId;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupOwnerId() {
        return groupOwnerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
