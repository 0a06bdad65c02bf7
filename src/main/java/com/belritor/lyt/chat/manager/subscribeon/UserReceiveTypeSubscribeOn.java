/*
 * Sends a user's message receive-type setting to the server on a scheduler worker and reports the
 * outcome to a LYTResponseListener. subscribeActual stores the listener and schedules
 * ReceiveTypeSubscriber only for a LYTUserReceive bean. The Runnable posts the bean through
 * setUserReceiveType, parses the reply as a LYTResultInfo and calls onSuccess or onError.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.user.LYTUserReceive;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 用户消息接收类型
 */
public class UserReceiveTypeSubscribeOn extends LYTZUserManager {

    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    /**
     * Read only inside the network callbacks, so it must be set by subscribeActual before the
     * request completes.
     */
    private LYTResponseListener lytResponseListener;

    public UserReceiveTypeSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }


    @Override
    public void subscribeActual(LYTListener lytResponseListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (lytResponseListener instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) lytResponseListener;
        }
        // Any other bean type schedules nothing, and no callback fires.
        if (lytBaseBean instanceof LYTUserReceive) {
            worker.schedule(new ReceiveTypeSubscriber());
        }
    }

    /**
     * 用户消息接收类型
     */
    private class ReceiveTypeSubscriber implements Runnable {
        @Override
        public void run() {
            // The whole bean is sent as the request; none of its fields are read here.
            LYTPlugins.getApi().setUserReceiveType(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    // Success means only that the reply parsed; the LYTResultInfo content is not
                    // read.
                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }

                @Override
                public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                    // Only the Throwable is forwarded; the response code and body are dropped.
                    lytResponseListener.onError(t);
                }
            });
        }
    }
}
