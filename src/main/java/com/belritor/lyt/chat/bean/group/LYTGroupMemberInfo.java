/*
 * A plain pair of user id and name, both strings with getters and setters. LYTAGroup holds a list
 * of these.
 */
package com.belritor.lyt.chat.bean.group;

/**
 * A group member.
 */
public class LYTGroupMemberInfo {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
