/*
 * Sends a chat-room join request on a scheduler worker and reports the outcome to a response
 * listener. The request bean picks the call: a LYTJoinChatRoom goes to joinChatRoom, and a
 * LYTJoinHandleChatRoom goes to joinHandleChatRoom. Each runnable enqueues its call and, on an
 * HTTP success, parses the body as a LYTResultInfo. So onError covers both a transport failure and
 * an unparsable body, and onSuccess fires only when both steps pass.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

public class InviteMemberSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    /**
     * The request payload is fixed at construction. Its runtime type, not the listener, selects
     * which endpoint subscribeActual schedules.
     */
    private final LYTBaseBean lytBaseBean;
    private LYTValueCallBack lytValueCallBack;
    private LYTResponseListener lytResponseListener;

    public InviteMemberSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    protected <T> void subscribeActual(LYTListener<T> listener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // The listener is stored in a field before scheduling so the runnables, which run later,
        // can reach it. The first matching type wins, so an object implementing both interfaces is
        // kept only as a LYTResponseListener.
        if (listener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) listener;
        } else if(listener instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack)listener;
        }
        // A bean of any other type schedules nothing, and the stored listener is never called.
        if (lytBaseBean instanceof LYTJoinChatRoom) {
            worker.schedule(new JoinChatRoomSubscriber());
        } else if (lytBaseBean instanceof LYTJoinHandleChatRoom) {
            worker.schedule(new JoinHandleChatRoomSubscriber());
        }
    }

    private class JoinHandleChatRoomSubscriber implements Runnable {
        @Override
        public void run() {
            // enqueue hands the call off, and the callbacks below fire when it completes, so run
            // returns before the listener hears anything.
            LYTPlugins.getApi().joinHandleChatRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int code, Headers headers, String json, Throwable throwable) {
                    lytResponseListener.onError(throwable);
                }

                @Override
                public void doSuccessCallback(Headers headers, String json) {
                    // The parsed LYTResultInfo is not inspected; reaching onResponseSuccess is
                    // enough to report success.
                    LYTHttpPlugins.serializationObjects2(json, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytResponseListener.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as JoinHandleChatRoomSubscriber, aimed at joinChatRoom instead.
     */
    private class JoinChatRoomSubscriber implements Runnable {
        @Override
        public void run() {
            LYTPlugins.getApi().joinChatRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int code, Headers headers, String json, Throwable throwable) {
                    lytResponseListener.onError(throwable);
                }

                @Override
                public void doSuccessCallback(Headers headers, String json) {
                    LYTHttpPlugins.serializationObjects2(json, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytResponseListener.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }
            });
        }
    }
}
