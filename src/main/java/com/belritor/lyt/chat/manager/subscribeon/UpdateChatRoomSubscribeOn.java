/*
 * Sends a chat-room or member update to the server on a scheduler worker and reports the outcome
 * to a response listener. subscribeActual stores the observer in a field according to its listener
 * type, then picks a runnable by the bean's runtime type. Each runnable enqueues the matching API
 * call. A body that parses into LYTResultInfo leads to onSuccess, while transport or parse
 * failures go to onError. Both runnables read the listener field, so subscribeActual assigns it
 * before it schedules any work.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTUChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTUMember;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

public class UpdateChatRoomSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    /**
     * Set by subscribeActual when the observer is a LYTResponseListener; both runnables report
     * results only through this field.
     */
    private LYTResponseListener lytResponseListener;
    private LYTValueCallBack lytValueCallBack;

    public UpdateChatRoomSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    protected <T> void subscribeActual(LYTListener<T> observer) {
        // A new worker is created for each subscription, and the chosen runnable runs on it.
        Scheduler.Worker worker = scheduler.createWorker();
        if (observer instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) observer;
        } else if (observer instanceof LYTValueCallBack) {
            this.lytValueCallBack = (LYTValueCallBack) observer;
        }
        // Dispatch goes by the bean's runtime type: a LYTUChatRoom updates the room and a
        // LYTUMember updates a member. Any other bean schedules nothing, and no listener method is
        // ever called.
        if (lytBaseBean instanceof LYTUChatRoom) {
            worker.schedule(new UpdateChatRoomSubscriber());
        } else if (lytBaseBean instanceof LYTUMember) {
            worker.schedule(new UpdateMemberSubscriber());
        }

    }

    private class UpdateChatRoomSubscriber implements Runnable {
        @Override
        public void run() {
            // The call is enqueued, so its callbacks arrive asynchronously after run() has
            // returned.
            LYTPlugins.getApi().updateRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable t) {
                    lytResponseListener.onError(t);
                }

                @Override
                public void doSuccessCallback(Headers headers, String body) {
                    // A successful HTTP response still ends in onError if the body does not parse
                    // into LYTResultInfo; the parsed value itself is never inspected.
                    LYTHttpPlugins.serializationObjects2(body, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytBaseBeans) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }
            });
        }
    }

    private class UpdateMemberSubscriber implements Runnable {
        @Override
        public void run() {
            // Same flow as the room update, but the bean goes to the member endpoint.
            LYTPlugins.getApi().updateMemberToRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable t) {
                    lytResponseListener.onError(t);
                }

                @Override
                public void doSuccessCallback(Headers headers, String body) {
                    LYTHttpPlugins.serializationObjects2(body, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytBaseBeans) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }
            });
        }
    }
}
