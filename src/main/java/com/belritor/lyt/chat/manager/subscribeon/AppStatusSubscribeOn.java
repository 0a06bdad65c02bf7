/*
 * Sends either an app run-status change or a push device token to the server, chosen by the bean's
 * type, and reports the outcome to a LYTResponseListener. subscribeActual stores the subscriber
 * and schedules one of two Runnables on a worker from the injected Scheduler. The token update is
 * queued asynchronously and null-checks the listener, while the status change blocks on execute()
 * inside the worker task and separates HTTP errors, I/O failures and parsed replies. Any other
 * bean type schedules nothing.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import retrofit2.Response;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.user.LYTChangeAppRunStatus;
import com.belritor.lyt.chat.bean.user.LYTDeviceToken;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.io.IOException;

public class AppStatusSubscribeOn extends LYTZUserManager {

    private final LYTBaseBean lytBaseBean;
    private final Scheduler scheduler;
    /**
     * Set only when the subscriber is a LYTResponseListener; the token path null-checks it but the
     * status path calls it directly, so status changes need that listener type.
     */
    private LYTResponseListener lytResponseListener;

    public AppStatusSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener observers) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observers instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) observers;
        }

        if (lytBaseBean instanceof LYTChangeAppRunStatus) {
            worker.schedule(new AppStatusSubscriber());
        } else if(lytBaseBean instanceof LYTDeviceToken){
            worker.schedule(new TokenStatusSubscriber());
        }
    }

    /**
     * Sends the device token bean with an asynchronous enqueue and reports through the listener
     * only when one is present.
     */
    private  class TokenStatusSubscriber implements Runnable{

        @Override
        public void run() {
            LYTPlugins.getApi().updatePushDeviceToken(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                    if (lytResponseListener != null) {
                        lytResponseListener.onError(throwable);
                    }
                }

                @Override
                public void doSuccessCallback(Headers headers, String s) {
                    LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            if (lytResponseListener != null) {
                                lytResponseListener.onSuccess();
                            }
                        }

                        @Override
                        public void onResponseError(Throwable ex) {
                            if (lytResponseListener != null) {
                                lytResponseListener.onError(ex);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Changes the app run status with a synchronous call, so success, HTTP error and I/O failure
     * are all handled within this run.
     */
    private class AppStatusSubscriber implements Runnable {

        @Override
        public void run() {
            try {
                // execute() blocks the worker thread until the response arrives, so the result is
                // delivered from this task rather than from a later callback.
                Response<String> response = LYTPlugins.getApi().changeAppRunStatus(lytBaseBean).execute();
                // A non-2xx response skips parsing; its status code and message become the error
                // passed to onError.
                if (response.isSuccessful()) {
                    LYTHttpPlugins.serializationObjects2(response.body(), LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }

                        @Override
                        public void onResponseError(Throwable ex) {
                            lytResponseListener.onError(ex);
                        }
                    });
                } else {
                    lytResponseListener.onError(LYTHttpPlugins.getLYTError(response.code(), response.message()));
                }
            } catch (IOException e) {
                // A network or I/O failure from execute() goes to onError as the IOException
                // itself and is then printed.
                lytResponseListener.onError(e);
                e.printStackTrace();
            }

        }
    }
}
