package com.belritor.lyt.chat.bean;

/**
 * Where the server keeps an uploaded file (the key is spelled dowmnloadUrl on the wire).
 */
public class ValidateFileMD5 {

    private String dowmnloadUrl;

    public String getDowmnloadUrl() {
        return dowmnloadUrl;
    }
}
