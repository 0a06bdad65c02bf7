/*
 * Sends a chat-room receive-type setting to the server on a scheduler worker and reports the
 * outcome to a LYTResponseListener. subscribeActual records the observer and schedules
 * ReceiveTypeChatRoomSubscriber only for a LYTRoomType bean. The Runnable posts the bean through
 * setReceiveType, parses the reply as a LYTResultInfo and signals success or error.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTRoomType;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 设置接收类型
 */
public class ReceiveTypeSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    private LYTResponseListener lytResponseListener;
    private LYTValueCallBack lytValueCallBack;

    public ReceiveTypeSubscribeOn(Scheduler scheduler, LYTBaseBean bean) {
        this.scheduler = scheduler;
        this.lytBaseBean = bean;
    }

    /**
     * The callbacks below call only lytResponseListener, with no null check, so the observer
     * passed in is expected to be a LYTResponseListener.
     */
    @Override
    protected <T> void subscribeActual(LYTListener<T> observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observer instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) observer;
        } else if (observer instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) observer;
        }
        // Any bean other than LYTRoomType schedules nothing, and the observer is never called.
        if (lytBaseBean instanceof LYTRoomType)
            worker.schedule(new ReceiveTypeChatRoomSubscriber());

    }

    /**
     * 设置接收类型
     */
    private class ReceiveTypeChatRoomSubscriber implements Runnable {
        @Override
        public void run() {
            // The whole bean is sent as the request; none of its fields are read here.
            LYTPlugins.getApi().setReceiveType(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            // The parsed LYTResultInfo is not read; reaching this branch alone is
                            // reported as success.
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
