/*
 * Holds the group and user that a member-data change refers to. Only groupId has a setter, so
 * userId stays null unless something else fills it.
 */
package com.belritor.lyt.chat.bean.group;

/**
 * A group member's data changed (2506).
 */
public class LYTUMember {

    private String groupId;
    private String userId;

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
