/*
 * Pairs a room id with an int ope. Both stay unset by default, null and 0, and no value of ope is
 * interpreted here.
 */
package com.belritor.lyt.chat.bean.chatroom;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTQChatRoomInfo extends LYTBaseBean {
    private String roomId;
    private int ope;

    public int getOpe() {
        return ope;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setOpe(int ope) {
        this.ope = ope;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
