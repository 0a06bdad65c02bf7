/*
 * Has the same shape as LYTAChatRoom: the LYTChatRoom fields plus an LYTChatMember list and an
 * operateId. The list is stored by reference and is null until set.
 */
package com.belritor.lyt.chat.bean.chatroom;

import java.util.List;

public class LYTDMember extends LYTChatRoom {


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
