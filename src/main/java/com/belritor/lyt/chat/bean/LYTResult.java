package com.belritor.lyt.chat.bean;

import com.google.gson.Gson;

/**
 * Reply envelope {errorCode, errorMsg, data} with a single data object; errorCode 0 is success.
 */
public class LYTResult<T> extends LYTBaseBean {

    private int errorCode;
    private String errorMsg;
    private T data;

    /**
     * Parses a body whose data is a clazz, with the same runtime type as LYTResultList.fromJson.
     */
    public static LYTResult fromJson(String json, Class clazz) {
        return new Gson().fromJson(json, LYTResultList.type(LYTResult.class, clazz));
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
