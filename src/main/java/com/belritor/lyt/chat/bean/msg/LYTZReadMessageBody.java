/*
 * A read-receipt body naming a message id and chat index, built by
 * LYTMessage.createReadReceiptMessage or parsed for type "1011". chatIndex is stored but has no
 * getter here.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZReadMessageBody extends LYTZMessageBody {

    private String messageId;
    private long chatIndex;

    public LYTZReadMessageBody(String messageId, long chatIndex) {
        super(LYTMessage.Type.READ_RECEIPT.getName());
        this.messageId = messageId;
        this.chatIndex = chatIndex;
    }

    public String getMessageId() {
        return messageId;
    }
}
