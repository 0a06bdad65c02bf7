/*
 * A body holding one text string. It is also getMessage's fallback for any type code it does not
 * recognise.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZTextMessageBody extends LYTZMessageBody {

    private String text;

    public LYTZTextMessageBody(String text) {
        super(LYTMessage.Type.TXT.getName());
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
