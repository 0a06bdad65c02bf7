/*
 * Leaves a chat room by calling the exitChatRoom API on a scheduler worker. Once the server's
 * reply parses as a LYTResultInfo, it tears down the local state for that room. The listener hears
 * onSuccess before the cleanup; then the room's MQTT subscription is dropped, and its chat-room
 * record and its conversation are deleted by room id. Transport and parse failures both go to
 * onError and leave local state untouched.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTLChatRoom;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

public class LeaveChatRoomSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    private LYTValueCallBack lytValueCallBack;
    private LYTResponseListener lytResponseListener;

    public LeaveChatRoomSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    protected <T> void subscribeActual(LYTListener<T> listener) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (listener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) listener;
        } else if(listener instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack)listener;
        }
        // Unlike the join flow, the leave is scheduled whatever the bean type; the type is checked
        // only when the runnable casts it.
        worker.schedule(new LeaveChatRoomSubsciber());
    }


    private class LeaveChatRoomSubsciber implements Runnable {
        @Override
        public void run() {
            // The bean must be a LYTLChatRoom, otherwise this cast throws ClassCastException on
            // the worker before any request is sent. The final local lets the nested callbacks
            // reuse the room id.
            final LYTLChatRoom lytlChatRoom = (LYTLChatRoom) lytBaseBean;
            LYTPlugins.getApi().exitChatRoom(lytlChatRoom).enqueue(new APICallBack<String>() {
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
                            // Cleanup runs only on this path, so a failed leave keeps the room
                            // subscribed and stored locally.
                            lytResponseListener.onSuccess();
                            LYTClient.get().getMQTTManager().unSubscribeRoomAndGroup(lytlChatRoom.getRoomId());
                            LYTClient.get().getConversationManager().deleteChatRoomByRoomId(lytlChatRoom.getRoomId());
                            LYTClient.get().getConversationManager().deleteCONVRById(lytlChatRoom.getRoomId(), true);
                        }
                    });
                }
            });
        }
    }
}
