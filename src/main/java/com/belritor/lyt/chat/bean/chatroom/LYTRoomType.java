/*
 * Ties a room id and a user id to an int receiveType. Unlike LYTChatRoom, whose receiveType starts
 * at 1, this field reads 0 until setReceiveType is called.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTRoomType extends LYTBaseBean {
    private String roomId;
    private String userId;
    private int receiveType;

    public int getReceiveType() {
        return receiveType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
