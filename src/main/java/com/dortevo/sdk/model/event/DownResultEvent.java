/*
 * Reports a finished download by pairing the remote url with the local path, both fixed at
 * construction.
 */
package com.dortevo.sdk.model.event;

/**
 * localFile is null when the download failed.
 */
public class DownResultEvent extends BaseEvent {
    /**
     * Kept even on failure, so a receiver can tell which url failed.
     */
    private final String fileUrl;
    private final String localFile;

    public DownResultEvent(String fileUrl, String localFile) {
        this.fileUrl = fileUrl;
        this.localFile = localFile;
    }

    public String getFileUrl() { return fileUrl; }
    public String getLocalFile() { return localFile; }
}
