/*
 * Holds a receive setting for one chat target: the owning user, an int chat type, the target id,
 * an int receive type and a string state.
 */
package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTUserReceive extends LYTBaseBean {

    private String userId;
    /**
     * Both int codes are 0 until set, and no range is checked on either.
     */
    private int chatType;
    private String targetId;
    private int receiveType;
    private String state;

    public int getChatType() {
        return chatType;
    }

    public int getReceiveType() {
        return receiveType;
    }

    public String getState() {
        return state;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getUserId() {
        return userId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
