/*
 * Describes one change to a group, all in nullable fields: ids and names of members added, ids and
 * names of members removed, a new group name and a new group picture. Each getter returns the
 * stored reference. Any field left unset stays null, so a reader must check each list before
 * iterating it. userId is the only field without a getter.
 */
package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import java.util.List;

/**
 * Group update: members added or deleted, name or picture changed (request, and push 2507).
 */
public class LYTUGroup extends LYTBaseBean {

    private String userId;
    private String groupId;
    /**
     * Nothing here keeps userIds aligned with userNames by index or length. The same holds for
     * deleteUserIds and delUserNames, so whoever fills them must keep each pair aligned.
     */
    private List<String> userIds;
    private List<String> userNames;
    private List<String> deleteUserIds;
    private List<String> delUserNames;
    private String groupName;
    private String groupPicture;

    public List<String> getDelUserNames() {
        return delUserNames;
    }

    public List<String> getDeleteUserIds() {
        return deleteUserIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    public void setDelUserNames(List<String> delUserNames) {
        this.delUserNames = delUserNames;
    }

    public void setDeleteUserIds(List<String> deleteUserIds) {
        this.deleteUserIds = deleteUserIds;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the caller's list itself, without copying it, so later changes the caller makes to
     * that list show up here.
     */
    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public void setUserNames(List<String> userNames) {
        this.userNames = userNames;
    }
}
