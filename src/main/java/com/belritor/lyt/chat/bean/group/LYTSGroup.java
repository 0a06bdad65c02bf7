/*
 * Ties a user and a group to a state value. state is free text, and nothing here limits it to
 * particular values. userId can be set but has no getter.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Group setting (do-not-disturb state) for userId.
 */
public class LYTSGroup extends LYTBaseBean {

    private String userId;
    private String groupId;
    private String state;

    public String getGroupId() {
        return groupId;
    }

    public String getState() {
        return state;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
