/*
 * Five separate string fields, each with a getter and a setter and all null until set: user id and
 * name, target id, handle id and remark. As a LYTBaseBean it can be passed to
 * DataStore.joinChatRoom, and the same shape serves the push.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Invitation to join a room, sent by request and pushed as code 2401.
 */
public class LYTJoinChatRoom extends LYTBaseBean {

    private String userId;
    private String userName;
    private String targetId;
    private String handleId;
    private String remark;

    public String getHandleId() {
        return handleId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
