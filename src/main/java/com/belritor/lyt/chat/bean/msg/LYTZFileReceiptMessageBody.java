/*
 * A body whose whole content is one text string; the file-receipt type code is set at
 * construction.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZFileReceiptMessageBody extends LYTZMessageBody {

    private String text;

    public LYTZFileReceiptMessageBody(String text) {
        super(LYTMessage.Type.FILE_RECIPT.getName());
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
