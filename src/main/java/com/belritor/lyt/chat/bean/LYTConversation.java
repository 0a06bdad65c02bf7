/*
 * Mutable holder describing one conversation: its id, name, a remote and a local image, a chat
 * type and, for groups, the owner id, member count, manager ids and a pester flag. Values arrive
 * either through the five-argument constructor or through the setters, and each getter returns
 * exactly what was last stored. No field is checked or derived from another.
 */
package com.belritor.lyt.chat.bean;

import java.util.List;

public class LYTConversation {

    private String conversationId;
    private String conversationName;
    private String conversationImg;
    private String conversationLocalImg;
    private int chatType;
    private String groupOwnerId;
    private int memberCount;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getManagerIds; it is null until set.
     */
    private List<String> managerIds;


    public LYTConversation() {
    }


    /**
     * Fills only the five basic fields; groupOwnerId and managerIds stay null, memberCount 0 and
     * isPester false until their setters are called.
     */
    public LYTConversation(String conversationId, String conversationName, String conversationImg, String conversationLocalImg, int chatType) {
        this.conversationId = conversationId;
        this.conversationName = conversationName;
        this.conversationImg = conversationImg;
        this.conversationLocalImg = conversationLocalImg;
        this.chatType = chatType;
    }

    public int getChatType() {
        return chatType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationImg() {
        return conversationImg;
    }

    public String getConversationLocalImg() {
        return conversationLocalImg;
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getGroupOwnerId() {
        return groupOwnerId;
    }

    public List<String> getManagerIds() {
        return managerIds;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isPester() {
        return isPester;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationImg(String conversationImg) {
        this.conversationImg = conversationImg;
    }

    public void setConversationLocalImg(String conversationLocalImg) {
        this.conversationLocalImg = conversationLocalImg;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setManagerIds(List<String> managerIds) {
        this.managerIds = managerIds;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setPester(boolean pester) {
        isPester = pester;
    }

    /**
     * Declared after its accessors, which Java allows; it defaults to false, and setPester writes
     * it directly.
     */
    private boolean isPester;


}
