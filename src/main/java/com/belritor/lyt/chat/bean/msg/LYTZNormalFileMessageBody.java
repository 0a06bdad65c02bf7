/*
 * The file body, holding a remote file URL, a local URL and path, and a file name.
 * LYTMessage.getMessage fills it by Gson parsing for type "1005". The setters cover only the three
 * location fields.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZNormalFileMessageBody extends LYTZMessageBody {

    private String fileUrl;
    private String localUrl;
    private String localPath;
    /**
     * Has a getter but no setter, so it stays null unless Gson parsing fills it.
     */
    private String fileName;

    public LYTZNormalFileMessageBody() {
        super(LYTMessage.Type.FILE.getName());
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
