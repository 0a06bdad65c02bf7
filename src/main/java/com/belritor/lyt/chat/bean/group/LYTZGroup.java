/*
 * Carries only the id of the group to dissolve, added to whatever fields LYTBaseBean holds.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Dissolve-group request.
 */
public class LYTZGroup extends LYTBaseBean {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
