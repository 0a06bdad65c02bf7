/*
 * Holds a generic server reply: whether it succeeded, a result string and an error code string,
 * each left to the caller to interpret.
 */
package com.dortevo.sdk.model;

public class ResponseItem {
    private boolean success;
    private String result;
    private String errorCode;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
}
