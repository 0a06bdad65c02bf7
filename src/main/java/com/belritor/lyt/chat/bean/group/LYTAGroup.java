/*
 * Only groupId can be set. members is filled solely by parsing and is null when the payload has no
 * list.
 */
package com.belritor.lyt.chat.bean.group;

import java.util.List;

/**
 * Members added to (2503) or removed from (2504) a group.
 */
public class LYTAGroup {

    private String groupId;
    private List<LYTGroupMemberInfo> members;

    public String getGroupId() {
        return groupId;
    }

    public List<LYTGroupMemberInfo> getMembers() {
        return members;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
