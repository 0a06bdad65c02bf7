package com.belritor.lyt.chat.bean.msg;

import com.belritor.lyt.chat.bean.group.LYTNotificationAttach;

import java.util.List;

/**
 * Group notice. attach is the JSON text of the attachment list as the server sends it;
 * notificationAttach is that list once parsed.
 */
public class LYTZNotificationBody extends LYTZMessageBody {

    private String notificationId;
    private String title;
    private String content;
    private String attach;
    private int readState;
    private List<LYTNotificationAttach> notificationAttach;

    public String getAttach() {
        return attach;
    }

    public String getContent() {
        return content;
    }

    public List<LYTNotificationAttach> getNotificationAttach() {
        return notificationAttach;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public int getReadState() {
        return readState;
    }

    public String getTitle() {
        return title;
    }

    public void setNotificationAttach(List<LYTNotificationAttach> notificationAttach) {
        this.notificationAttach = notificationAttach;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
