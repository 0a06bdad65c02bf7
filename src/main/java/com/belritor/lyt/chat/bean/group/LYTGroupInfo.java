package com.belritor.lyt.chat.bean.group;

import com.belritor.lyt.chat.bean.LYTConversation;

/**
 * A group: the conversation fields of LYTConversation (owner, member count, managers) plus its
 * id, name, pictures and the operator who made the change.
 */
public class LYTGroupInfo extends LYTConversation {

    private String groupId;
    private String groupName;
    private String groupPicture;
    private String groupLocalPicture;
    private String operateId;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupLocalPicture() {
        return groupLocalPicture;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupLocalPicture(String groupLocalPicture) {
        this.groupLocalPicture = groupLocalPicture;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }
}
