/*
 * Adapts Retrofit's two outcomes into two abstract callbacks that subclasses implement. A
 * transport failure becomes doFailureCallback with code 0. An HTTP status outside 2xx becomes
 * doFailureCallback with the status code, the headers and an LYTError that carries the error body
 * text. In both failure paths the errorMessage argument is null, so subclasses must read details
 * from the throwable.
 */
package com.belritor.lyt.chat.api;

import java.io.IOException;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.belritor.lyt.chat.exception.LYTError;

public abstract class APICallBack<T> implements Callback<T> {

    public abstract void doSuccessCallback(Headers headers, T response);

    public abstract void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable throwable);

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        throwable.printStackTrace();
        // There is no HTTP response here, so 0 stands in for the status and the headers are null.
        doFailureCallback(0, null, null, throwable);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            doSuccessCallback(response.headers(), response.body());
        } else {
            // For a 404, the LYTError gets code 404 and the server's error body text. If reading
            // that body fails, it gets the IOException's text instead.
            LYTError error = new LYTError();
            error.setErrorCode(response.code());
            try {
                error.setErrorMsg(response.errorBody().string());
            } catch (IOException e) {
                error.setErrorMsg(String.valueOf(e));
            }
            doFailureCallback(response.code(), response.headers(), null, error);
        }
    }
}
