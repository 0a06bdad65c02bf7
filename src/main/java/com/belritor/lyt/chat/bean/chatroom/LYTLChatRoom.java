/*
 * Holds a room id and a user id, both strings that stay null until set, each with a getter and a
 * setter. As a LYTBaseBean it fits DataStore.exitChatRoom.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * userId leaves room roomId (request, and push code 2205).
 */
public class LYTLChatRoom extends LYTBaseBean {

    private String roomId;
    private String userId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
