/*
 * Extends LYTChatRoom with a list of LYTChatMember entries and an operateId string. The setter
 * keeps the caller's list instance rather than copying it.
 */
package com.belritor.lyt.chat.bean.chatroom;

import java.util.List;

public class LYTAChatRoom extends LYTChatRoom {


    private List<LYTChatMember> members;
    private String operateId;

    public List<LYTChatMember> getMembers() {
        return members;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setMembers(List<LYTChatMember> members) {
        this.members = members;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }
}
