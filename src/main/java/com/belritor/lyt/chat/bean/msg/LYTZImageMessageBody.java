/*
 * The image body, holding a remote picture URL, a local URL and path, a file name, the pixel size
 * and a send-original flag. For type "1002", LYTMessage.getMessage builds it by Gson parsing.
 * LYTImageMessageBody edits it in place through the setters. The file name has a getter and a
 * setter, but nothing in this class checks that the other fields agree with one another.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZImageMessageBody extends LYTZMessageBody {

    private String picUrl;
    private String localUrl;
    private String localPath;
    private String fileName;
    private int width;
    private int height;
    private boolean sendOriginalImage;

    /**
     * Gson uses this no-argument constructor when it parses, so a parsed body starts tagged "1002"
     * before getMessage sets the type again.
     */
    public LYTZImageMessageBody() {
        super(LYTMessage.Type.IMAGE.getName());
    }

    public String getFileName() {
        return fileName;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    /**
     * Sets both dimensions in one call. Nothing checks that they are positive; both stay 0 until
     * this is called.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
