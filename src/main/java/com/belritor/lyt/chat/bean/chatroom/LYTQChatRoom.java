package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Holds a user id and a boolean isIndivid that is false until set. Its accessors follow the bean
 * convention, isIndivid and setIndivid.
 */
public class LYTQChatRoom extends LYTBaseBean {

    private String userId;
    private boolean isIndivid;

    public String getUserId() {
        return userId;
    }

    public boolean isIndivid() {
        return isIndivid;
    }

    public void setIndivid(boolean individ) {
        isIndivid = individ;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
