/*
 * A mutable row model for the conversation list. The pin flag, unread count and latest message
 * come back through getters. readModel and disturb have setters only, so they can be written here
 * but not read back. lytMessage is stored by reference, so changes made to that message through
 * another holder show up in this row.
 */
package com.belritor.lyt.chat.bean.session;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

/**
 * One row of the local conversation list: session id, target, chat type, pin, read model and
 * do-not-disturb flags, unread count and the latest message.
 */
public class LYTConversationInfo {

    private String id;
    private String to;
    private int chatType;
    private int isTop;
    private int readModel;
    private int disturb;
    /**
     * The unread count is a long starting at 0, and nothing here stops it from being set negative.
     */
    private long msgCount;
    /**
     * Null until set, so a row for a conversation with no messages must be checked before use.
     */
    private LYTMessage lytMessage;

    public int getChatType() {
        return chatType;
    }

    public String getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public LYTMessage getLytMessage() {
        return lytMessage;
    }

    public long getMsgCount() {
        return msgCount;
    }

    public String getTo() {
        return to;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLytMessage(LYTMessage lytMessage) {
        this.lytMessage = lytMessage;
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }

    public void setReadModel(int readModel) {
        this.readModel = readModel;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
