package com.belritor.lyt.chat.bean;

/**
 * Wraps a ValidateFileMD5Bean payload with an integer result. These default to null and zero.
 */
public class ValidateFileMD5DateBean {

    private ValidateFileMD5Bean data;
    private int result;

    public ValidateFileMD5Bean getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public void setData(ValidateFileMD5Bean data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }


}
