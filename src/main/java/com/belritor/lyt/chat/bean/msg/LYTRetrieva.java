package com.belritor.lyt.chat.bean.msg;

import com.belritor.lyt.chat.bean.LYTBaseBean;

/**
 * Local search request: text to look for in conversation toId, in files of fileType when file
 * is set.
 */
public class LYTRetrieva extends LYTBaseBean {

    private String text;
    private boolean file;
    private int fileType;
    private String toId;

    public int getFileType() {
        return fileType;
    }

    public String getText() {
        return text;
    }

    public String getToId() {
        return toId;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}
