/*
 * Holds two string ids that stay null until set, and its getters read them back. Extending
 * LYTBaseBean lets it go wherever a request bean is taken.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Query for one member's info in a room.
 */
public class LYTFChatMember extends LYTBaseBean {

    private String userId;
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
