/*
 * Envelope with the same session id, chat index and message type as LYTMResult, but its content is
 * a List<T> rather than one value. All fields are plain storage with no checks.
 */
package com.belritor.lyt.chat.bean;

import java.util.List;

public class LYTMResultList<T> extends LYTMBaseBean {

    private String sessionId;
    private long chatIndex;
    private String messageType;
    /**
     * setContent keeps the caller's list instance, so getContent returns that same list; it is
     * null until set.
     */
    private List<T> content;


    public long getChatIndex() {
        return chatIndex;
    }

    public List<T> getContent() {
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

    public void setContent(List<T> content) {
        this.content = content;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


}
