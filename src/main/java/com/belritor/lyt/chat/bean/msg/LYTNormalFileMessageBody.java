/*
 * A read-only wrapper that passes file-name and local-location lookups to the wrapped
 * LYTZNormalFileMessageBody, which it keeps by reference.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTNormalFileMessageBody {

    private final LYTZNormalFileMessageBody body;

    public LYTNormalFileMessageBody(LYTZNormalFileMessageBody body) {
        this.body = body;
    }

    public String getFileName() {
        return body.getFileName();
    }

    public String getLocalUrl() {
        return body.getLocalUrl();
    }
}
