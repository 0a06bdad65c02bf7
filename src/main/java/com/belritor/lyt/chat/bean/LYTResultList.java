/*
 * Result wrapper holding an error code, an error message and a List<T> of data, converted to and
 * from JSON with Gson. Because Java erases T at run time, the static type helper builds a
 * ParameterizedType equal to LYTResultList<clazz>. Both fromJson and toJson pass that type to
 * Gson, so data elements are read and written as clazz.
 */
package com.belritor.lyt.chat.bean;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class LYTResultList<T> extends LYTBaseBean {


    private int errorCode;
    private String errorMsg;
    private List<T> data;

    public  <T> LYTResultList(){}

    /**
     * For example, fromJson(json, Foo.class) asks Gson for LYTResultList<Foo>, so each data
     * element becomes a Foo; the result is returned as a raw LYTResultList.
     */
    public static LYTResultList fromJson(String json, Class clazz)
    {
       return  new Gson().fromJson(json, type(LYTResultList.class, clazz));
    }

    /**
     * Builds a ParameterizedType from a raw class and its type arguments; a null owner type marks
     * it as a top-level class.
     */
    static ParameterizedType type(final Class raw, final Type... args)
    {
        return new ParameterizedType()
        {

            public Type getRawType()
            {
                return raw;
            }

            public Type[] getActualTypeArguments()
            {
                return args;
            }

            public Type getOwnerType()
            {
                return null;
            }
        };
    }

    public List<T> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    /**
     * Uses the same LYTResultList<clazz> type as fromJson, so Gson serializes the data elements as
     * clazz.
     */
    public  String toJson(Class<T> clazz)
    {
        return new Gson().toJson(this,type(LYTResultList.class, clazz));
    }
}
