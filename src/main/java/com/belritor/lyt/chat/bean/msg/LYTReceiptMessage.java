/*
 * A plain mutable bean filled field by field and read back through the matching getters. The two
 * ids default to null and the two longs default to 0 until they are set, so a receipt left
 * half-filled reports index 0 and time 0.
 */
package com.belritor.lyt.chat.bean.msg;

/**
 * Server receipt (code 1000) for a sent message: its id, session, assigned chat index and send
 * time.
 */
public class LYTReceiptMessage {

    private String messageId;
    private String sessionId;
    private long chatIndex;
    private long sendTime;

    public long getChatIndex() {
        return chatIndex;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setChatIndex(long chatIndex) {
        this.chatIndex = chatIndex;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
