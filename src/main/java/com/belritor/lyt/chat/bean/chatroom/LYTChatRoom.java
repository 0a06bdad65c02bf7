/*
 * Base chat room shape with a room id, name, receive type and chat type. LYTAChatRoom,
 * LYTCChatRoom and LYTDMember inherit these fields.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTChatRoom extends LYTBaseBean {
    private String roomId;
    private String roomName;
    /**
     * Starts at 1 instead of Java's default 0, so a room that never calls setReceiveType reports
     * 1; LYTRoomType's receiveType has no initializer and starts at 0.
     */
    private int receiveType=1;
    private int chatType;

    public int getChatType() {
        return chatType;
    }

    public int getReceiveType() {
        return receiveType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
