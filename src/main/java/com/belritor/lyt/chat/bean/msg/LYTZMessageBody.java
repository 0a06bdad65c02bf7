package com.belritor.lyt.chat.bean.msg;

/**
 * Base of every message body. messageType is the wire type code (LYTMessage.Type.getName()).
 */
public class LYTZMessageBody {

    private String messageType;

    public LYTZMessageBody() {
    }

    public LYTZMessageBody(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
