package com.belritor.lyt.chat.exception;

/**
 * Login failure handed to LYTLoginListener.onLoginError: an HTTP status, 9000 for a network
 * error, or the server's error code.
 */
public class ConnectionResult extends Exception {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        super("login failed: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
