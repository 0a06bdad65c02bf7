package com.belritor.lyt.chat.exception;

/**
 * An error code the server (or a local check) answered with.
 */
public class LYTCError extends LYTError {

    public LYTCError(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
