/*
 * A mutable holder for every field of one message. Some fields travel with the message, and others
 * are local states such as the server-receipt flag, the video state and the @ state. LYTMessage
 * wraps it, builds outgoing instances through LYTMessage.create and reads or writes most fields
 * through forwarding methods. The body is one LYTZMessageBody subclass, chosen by type code. The
 * class checks no values and has no defaults beyond Java's own: ints and longs start at 0, strings
 * and the body at null. A few fields can be written but not read back here, namely appkey and
 * videoState.
 */
package com.belritor.lyt.chat.bean.msg;

/**
 * The fields of one message as they travel in the 13-slot MQTT array (chatType, os, isDestroy,
 * isRead, msgId, appkey, fromId, to, conversationId, chatIndex, msgTime, body, attr), plus the
 * local sender name and icon, the server-receipt flag isSuccess and the video and @ states.
 */
public class LYTZMessage {

    /**
     * Holds a LYTMessage.ChatType ordinal, and LYTMessage.getChatType indexes that enum with it,
     * so only 0 to 3 can be read back without an exception.
     */
    private int chatType;
    private int os;
    /**
     * Written by LYTMessage.setReadModel with the conversation's read model.
     */
    private int isDestroy;
    private int isRead;
    private String msgId;
    private String appkey;
    private String fromId;
    private String to;
    private String conversationId;
    /**
     * A long, so very large values fit. It is 0 until set, and a 0 cannot be told apart from an
     * index that was never assigned.
     */
    private long chatIndex;
    /**
     * Milliseconds since the epoch when built by LYTMessage.create, which uses
     * System.currentTimeMillis().
     */
    private long msgTime;
    /**
     * Holds a single body. addBody and setLytzMessageBody both overwrite it, so calling addBody
     * twice keeps only the second body.
     */
    private LYTZMessageBody lytzMessageBody;
    private String attr;
    private String name;
    private String iocn;
    /**
     * An int flag that starts at 0 until setIsSuccess changes it.
     */
    private int isSuccess;
    private boolean videoState;
    private int atState;

    /**
     * Despite its name this method replaces any existing body rather than adding another; it is
     * the same as setLytzMessageBody.
     */
    public void addBody(LYTZMessageBody body) {
        this.lytzMessageBody = body;
    }

    public int getAtState() {
        return atState;
    }

    public String getAttr() {
        return attr;
    }

    public long getChatIndex() {
        return chatIndex;
    }

    public int getChatType() {
        return chatType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getIocn() {
        return iocn;
    }

    public int getIsDestroy() {
        return isDestroy;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public LYTZMessageBody getLytzMessageBody() {
        return lytzMessageBody;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getName() {
        return name;
    }

    public int getOs() {
        return os;
    }

    public String getTo() {
        return to;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAtState(int atState) {
        this.atState = atState;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setChatIndex(long chatIndex) {
        this.chatIndex = chatIndex;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setIocn(String iocn) {
        this.iocn = iocn;
    }

    public void setIsDestroy(int isDestroy) {
        this.isDestroy = isDestroy;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setLytzMessageBody(LYTZMessageBody lytzMessageBody) {
        this.lytzMessageBody = lytzMessageBody;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }
}
