/*
 * A read-only wrapper that passes file-name and local-location lookups to the wrapped
 * LYTZVoiceMessageBody, which it keeps by reference.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTVoiceMessageBody {

    private final LYTZVoiceMessageBody body;

    public LYTVoiceMessageBody(LYTZVoiceMessageBody body) {
        this.body = body;
    }

    public String getFileName() {
        return body.getFileName();
    }

    public String getLocalUrl() {
        return body.getLocalUrl();
    }
}
