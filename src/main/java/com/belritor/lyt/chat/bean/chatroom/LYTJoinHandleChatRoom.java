/*
 * Has the string fields of LYTJoinChatRoom plus targetName and an int state, each with a getter
 * and a setter. As a LYTBaseBean it can be passed to DataStore.joinHandleChatRoom.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Answer (state) to a room invitation, sent by request and pushed as code 2402.
 */
public class LYTJoinHandleChatRoom extends LYTBaseBean {

    private String userId;
    private String userName;
    private String targetId;
    private String targetName;
    private String handleId;
    private String remark;
    /**
     * A primitive, so it reads 0 both when never set and when a parsed reply leaves it out.
     * Callers cannot tell 0 apart from absent.
     */
    private int state;

    public String getHandleId() {
        return handleId;
    }

    public String getRemark() {
        return remark;
    }

    public int getState() {
        return state;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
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

    public void setState(int state) {
        this.state = state;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
