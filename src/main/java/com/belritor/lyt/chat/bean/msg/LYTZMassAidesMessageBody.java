/*
 * A body whose whole content is one text string; the mass-aide type code is set at construction.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZMassAidesMessageBody extends LYTZMessageBody {

    private String text;

    public LYTZMassAidesMessageBody(String text) {
        super(LYTMessage.Type.MASSAIDES.getName());
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
