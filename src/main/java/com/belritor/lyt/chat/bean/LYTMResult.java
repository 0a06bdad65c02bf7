/*
 * Generic envelope that pairs a single content value of type T with a session id, a chat index and
 * a message type string. The type parameter affects only content; LYTMResultList keeps the same
 * three header fields but carries a List<T>.
 */
package com.belritor.lyt.chat.bean;

public class LYTMResult<T> extends LYTMBaseBean {

    private String sessionId;
    /**
     * Primitive long, so an envelope whose index was never set reports 0 rather than null.
     */
    private long chatIndex;
    private String messageType;
    private T content;


    public long getChatIndex() {
        return chatIndex;
    }

    public T getContent() {
        return content;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setChatIndex(long chatIndex) {
        this.chatIndex = chatIndex;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


}
