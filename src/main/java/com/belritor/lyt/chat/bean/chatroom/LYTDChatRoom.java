/*
 * Carries only a room id and an operateId. It extends LYTBaseBean directly, so it has no name,
 * receive type or chat type.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTDChatRoom  extends LYTBaseBean {

    private String roomId;
    private String operateId;

    public String getOperateId() {
        return operateId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
