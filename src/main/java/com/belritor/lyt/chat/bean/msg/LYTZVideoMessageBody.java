/*
 * A video body with call type, room id and room status. There are getters only, so the values come
 * from Gson parsing for type "1004"; a new instance holds 0, null and 0.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZVideoMessageBody extends LYTZMessageBody {

    private int callType;
    private String roomId;
    private int roomStatus;

    public LYTZVideoMessageBody() {
        super(LYTMessage.Type.MULTI_VIDEO.getName());
    }

    public int getCallType() {
        return callType;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRoomStatus() {
        return roomStatus;
    }
}
