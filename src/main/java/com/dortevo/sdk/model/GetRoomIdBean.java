package com.dortevo.sdk.model;

/**
 * errorCode "0" means the room was created; data is the JSON text of {seId, visitor}.
 */
public class GetRoomIdBean {
    private String errorCode;
    private String data;

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
