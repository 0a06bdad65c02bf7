/*
 * Holds the reply for an open session: success, the session with the accepting agent's name, and
 * the list of past chat messages.
 */
package com.dortevo.sdk.model.socket;

import com.dortevo.sdk.model.ChatMessage;

import java.util.List;

/**
 * The visitor's open session and its history; posted to the chat screen to rebuild the list.
 */
public class OnlineSessionItem {
    private boolean success;
    private Session session;
    /**
     * Same ChatMessage type as stored rows, so history entries follow the same curcs and itp
     * rules.
     */
    private List<ChatMessage> chats;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public Session getSession() { return session; }
    public void setSession(Session session) { this.session = session; }
    public List<ChatMessage> getChats() { return chats; }
    public void setChats(List<ChatMessage> chats) { this.chats = chats; }

    public static class Session {
        /**
         * acceptCsName is the only session detail kept.
         */
        private String acceptCsName;

        public String getAcceptCsName() { return acceptCsName; }
        public void setAcceptCsName(String acceptCsName) { this.acceptCsName = acceptCsName; }
    }
}
