/*
 * A thin wrapper that passes each read and write straight to the wrapped LYTZImageMessageBody, so
 * a change made here is seen by any message that holds the same body.
 */
package com.belritor.lyt.chat.bean.msg;

/**
 * View over an LYTZImageMessageBody: every change is made on the wrapped body.
 */
public class LYTImageMessageBody {

    private final LYTZImageMessageBody body;

    /**
     * Stores the body reference as given; with a null body, every later call throws
     * NullPointerException.
     */
    public LYTImageMessageBody(LYTZImageMessageBody body) {
        this.body = body;
    }

    public String getFileName() {
        return body.getFileName();
    }

    public String getLocalUrl() {
        return body.getLocalUrl();
    }

    public boolean isSendOriginalImage() {
        return body.isSendOriginalImage();
    }

    public void setFileName(String fileName) {
        body.setFileName(fileName);
    }

    public void setLocalUrl(String localUrl) {
        body.setLocalUrl(localUrl);
    }

    public void setSize(int width, int height) {
        body.setSize(width, height);
    }
}
