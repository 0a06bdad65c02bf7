/*
 * Pairs a success flag with a payload of any type T. data stays null until it is set.
 */
package com.dortevo.sdk.model;

public class BaseResponseItem<T> {
    private boolean success;
    private T data;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
