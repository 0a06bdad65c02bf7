/*
 * Holds a numeric error code and a message as a checked exception, filled either by the
 * two-argument constructor or by Deserializer, which reads both fields from a JSON object and
 * leaves any missing one at its default.
 */
package com.belritor.lyt.chat.exception;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Error reply {errorCode, errorMsg}. Gson reads it through Deserializer, because reflection into
 * Throwable's own fields is refused on newer JDKs.
 */
@JsonAdapter(LYTError.Deserializer.class)
public class LYTError extends Exception {

    private int errorCode;
    private String errorMsg;

    public LYTError() {
    }

    public LYTError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    static class Deserializer implements JsonDeserializer<LYTError> {
        @Override
        public LYTError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // getAsJsonObject throws when the reply is not a JSON object, such as an array or a
            // bare string.
            JsonObject object = json.getAsJsonObject();
            LYTError error = new LYTError();
            JsonElement code = object.get("errorCode");
            JsonElement msg = object.get("errorMsg");
            // A field that is absent or JSON null is skipped, so errorCode stays 0 and errorMsg
            // stays null; a non-numeric errorCode makes getAsInt throw instead.
            if (code != null && !code.isJsonNull()) {
                error.setErrorCode(code.getAsInt());
            }
            if (msg != null && !msg.isJsonNull()) {
                error.setErrorMsg(msg.getAsString());
            }
            return error;
        }
    }
}
