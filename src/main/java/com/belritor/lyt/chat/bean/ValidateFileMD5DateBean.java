package com.belritor.lyt.chat.bean;

/**
 * Wraps a ValidateFileMD5 payload with an integer result. These default to null and zero.
 */
public class ValidateFileMD5DateBean {

    private ValidateFileMD5 data;
    private int result;

    public ValidateFileMD5 getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public void setData(ValidateFileMD5 data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }


}
