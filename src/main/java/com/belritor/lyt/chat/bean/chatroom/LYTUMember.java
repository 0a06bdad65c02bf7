/*
 * Nine string fields with setters and no getters, so nothing here reads them back. They leave the
 * object only through whatever serializes its fields, as a LYTBaseBean passed to
 * DataStore.updateMemberToRoom.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Update of one room member by operateId.
 */
public class LYTUMember extends LYTBaseBean {

    private String userId;
    private String roomId;
    /**
     * Kept apart from userId, so the two ids can differ.
     */
    private String operateId;
    private String userName;
    private String desc;
    private String remark;
    /**
     * Three free string slots; any left unset stays null.
     */
    private String attr1;
    private String attr2;
    private String attr3;

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
