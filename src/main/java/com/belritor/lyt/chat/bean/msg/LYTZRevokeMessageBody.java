/*
 * A revoke body naming the message to withdraw, built by LYTMessage.createRevokeSendMessage or
 * parsed for type "1014".
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZRevokeMessageBody extends LYTZMessageBody {

    private String messageId;

    public LYTZRevokeMessageBody(String messageId) {
        super(LYTMessage.Type.REVOKE.getName());
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
