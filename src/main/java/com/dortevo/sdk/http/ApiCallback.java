/*
 * Turns Retrofit's two callback outcomes into onSuccess or onError, then calls onFinish on both
 * paths. Transport failures report code 0 with the throwable, while non-2xx responses report the
 * HTTP status with a null throwable.
 */
package com.dortevo.sdk.http;

import com.dortevo.sdk.util.LogUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(int code, Throwable e);

    /**
     * Empty hook called after onSuccess or onError; override it for work both outcomes share.
     */
    public void onFinish() {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        onError(0, t);
        onFinish();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            response.headers();
            T body = response.body();
            onSuccess(body);
            System.out.println("asoidjgoigoi     " + body);
        } else {
            LogUtil.error("", "doFailureCallback--statuscode:" + response.code() + ",e=" + null);
            int code = response.code();
            response.headers();


            onError(code, null);
        }
        onFinish();
    }

}
