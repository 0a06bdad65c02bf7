/*
 * Holds an upload reply: success plus the uploaded file's url and a thumbnail url, both null until
 * set.
 */
package com.dortevo.sdk.model;

public class UploadResult {
    private boolean success;
    private String fileUrl;
    private String thumbUrl;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
}
