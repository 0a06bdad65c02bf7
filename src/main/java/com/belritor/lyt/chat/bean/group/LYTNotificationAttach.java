/*
 * A plain mutable bean describing one notice attachment: its name, type, MD5 digest, size, local
 * location, download location and a creation time kept as text. Each field is filled through its
 * own setter. Only the local location can be read back through a getter in this class.
 */
package com.belritor.lyt.chat.bean.group;

/**
 * A notice attachment: local file and, once uploaded, its download URL.
 */
public class LYTNotificationAttach {

    private String fileName;
    private String fileType;
    private String fileMD5;
    private long fileSize;
    private String localURL;
    private String downloadURL;
    /**
     * createTime is a String, so no parsing or time-zone handling happens here.
     */
    private String createTime;

    public String getLocalURL() {
        return localURL;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLocalURL(String localURL) {
        this.localURL = localURL;
    }
}
