package com.belritor.lyt.chat.bean.chatroom;

/**
 * A chat-room member. User ids are numeric on the server, so getUserId returns a Long.
 */
public class LYTChatMember {

    private String userId;
    private String userName;

    public Long getUserId() {
        return userId == null ? null : Long.valueOf(userId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
