/*
 * Extends LYTZBase with an int chat type and a conversation id. The chat room and group
 * conversation bodies subclass it; the group body also adds group info.
 */
package com.belritor.lyt.chat.bean;

import com.belritor.lyt.chat.bean.msg.LYTZBase;

public class LYTZConversationBody extends LYTZBase {
    private  int chatType;

    private String conversationId;


    public int getChatType() {
        return chatType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
