/*
 * Turns JSON response text into typed objects with Gson and passes the outcome to an
 * OnResponseListener. Each serialization method first parses the text into a JsonElement to check
 * its shape. It then either decodes a payload and calls onResponseSuccess, or decodes an error and
 * calls onResponseError. The variants ending in 2 read a result envelope in which an errorCode of
 * 0 means success. Input that fits none of the checked shapes produces no callback.
 */
package com.belritor.lyt.chat.plugins;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belritor.lyt.chat.bean.LYTResult;
import com.belritor.lyt.chat.bean.LYTResultList;
import com.belritor.lyt.chat.exception.LYTCError;
import com.belritor.lyt.chat.exception.LYTError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LYTHttpPlugins {

    /**
     * 获取错误返回值
     * @param errorCode
     * @param errorMsg
     * @return
     */
    public static LYTError getLYTError(int errorCode, String errorMsg) {
        LYTError error = new LYTError();
        error.setErrorCode(errorCode);
        error.setErrorMsg(errorMsg);
        return error;
    }

    static public <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        // Gson cannot build ArrayList<T> directly because T is erased at runtime, so the text is
        // first read as a list of JsonObject and each element is then converted to clazz on its
        // own.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);

        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, clazz));
        }
        return arrayList;
    }


    /**
     * Shared decoder for whole-text payloads and error bodies; a fresh Gson is created on each
     * call.
     */
    private static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, type);
    }

    public static <T> void serializationArray(String data, Class<T> clazz, OnResponseListener<List<T>> listener) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(data);
        // An array body is the success shape and an object body is the error shape; a primitive or
        // JSON null body reaches neither branch and no callback fires.
        if (element.isJsonArray()) {
            listener.onResponseSuccess(jsonToArrayList(data, clazz));
        } else if (element.isJsonObject()) {
            listener.onResponseError(parseJsonWithGson(data, LYTError.class));
        }
    }

    public static <T> void serializationArray2(String data, Class<T> clazz, OnResponseListener<List<T>> listener) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(data);
        if (element.isJsonObject()) {
            LYTResultList<T> results = LYTResultList.fromJson(data, clazz);
            // The envelope's errorCode decides the outcome: 0 delivers its data list, and any
            // other value becomes an LYTCError carrying the code and message. A non-object body
            // gets no callback.
            if (results.getErrorCode() == 0) {
                listener.onResponseSuccess(results.getData());
            } else {
                listener.onResponseError(new LYTCError(results.getErrorCode(), results.getErrorMsg()));
            }
        }
    }

    public static <T> void serializationObjects(String data, Class<T> clazz, OnResponseListener<T> listener) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(data);
        if (element.isJsonObject()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only the presence of the key matters, so a body with "errorCode": 0 is still
                // reported as an error.
                if (jsonObject.has("errorCode")) {
                    listener.onResponseError(parseJsonWithGson(data, LYTError.class));
                } else {
                    listener.onResponseSuccess(parseJsonWithGson(data, clazz));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> void serializationObjects2(String data, Class<T> clazz, OnResponseListener<T> listener) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(data);
        if (element.isJsonObject()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                LYTResult<T> result = LYTResult.fromJson(data, clazz);
                // Same rule as the list envelope: errorCode 0 yields the data object, and anything
                // else yields an LYTCError.
                if (result.getErrorCode() == 0) {
                    listener.onResponseSuccess(result.getData());
                } else {
                    listener.onResponseError(new LYTCError(result.getErrorCode(), result.getErrorMsg()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For each serialization call, at most one of these methods runs, and only once.
     */
    public interface OnResponseListener<T> {
        void onResponseError(Throwable throwable);

        void onResponseSuccess(T data);
    }
}
