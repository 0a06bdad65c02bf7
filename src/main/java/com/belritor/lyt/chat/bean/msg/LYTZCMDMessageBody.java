package com.belritor.lyt.chat.bean.msg;

/**
 * Command message: action names the topic suffix it is published on, content is its payload.
 */
public class LYTZCMDMessageBody extends LYTZMessageBody {

    private String action;
    private String content;

    public LYTZCMDMessageBody(String action, String content) {
        super("1998");
        this.action = action;
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }
}
