/*
 * Creates or deletes a chat room on the server and keeps the local MQTT subscription and the
 * conversation records in step with it. subscribeActual stores the listener by its type and
 * schedules a runnable on a Scheduler worker, chosen by the bean's type: LYTCChatRoom for
 * creation, LYTDChatRoom for deletion, and nothing for any other bean. Creation returns the new
 * room id through the value callback. Deletion reports a plain success or error through the
 * response listener. The callbacks are invoked on whatever thread the API and parse callbacks run
 * on, with no handler hand-off.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTDChatRoom;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 创建和删除聊天室
 */
public class CreateChatRoomSubscribeOn extends LYTZChatRoomManager {
    /**
     * Supplies the worker for the runnable that subscribeActual schedules.
     */
    private final Scheduler scheduler;
    /**
     * Request bean; LYTCChatRoom means create and LYTDChatRoom means delete.
     */
    private final LYTBaseBean lytBaseBean;
    /**
     * Receives the deletion outcome; set only for a LYTResponseListener.
     */
    private LYTResponseListener lytResponseListener;
    /**
     * Receives the created room id; set only for a LYTValueCallBack.
     */
    private LYTValueCallBack lytValueCallBack;

    /**
     * Takes no conversation subject; local changes go through the client's MQTT and conversation
     * managers, reached via LYTPlugins.
     */
    public CreateChatRoomSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;

    }

    /**
     * Only one listener field is filled per call, and the bean's type alone decides which runnable
     * runs.
     */
    @Override
    protected <T> void subscribeActual(LYTListener<T> lytListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (lytListener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) lytListener;
        } else if (lytListener instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) lytListener;
        }

        // Any other bean type schedules nothing, so no callback fires.
        if (lytBaseBean instanceof LYTCChatRoom) {
            worker.schedule(new CreateChatRoomSubscriber());
        } else if (lytBaseBean instanceof LYTDChatRoom) {
            worker.schedule(new DelChatRoomSubscriber());

        }
    }


    /**
     * Deletes the room on the server, then drops its subscription and local records.
     */
    private class DelChatRoomSubscriber implements Runnable {

        @Override
        public void run() {
            // Repeats the type check from subscribeActual, so a bean of another type does nothing
            // here.
            if (lytBaseBean instanceof LYTDChatRoom) {
                final LYTDChatRoom lytdChatRoom = (LYTDChatRoom) lytBaseBean;
                // The room is identified only by getRoomId from the deletion bean.
                LYTPlugins.getApi().deleteToRoom(lytdChatRoom.getRoomId()).enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {
                        lytResponseListener.onError(throwable);
                    }

                    @Override
                    public void doSuccessCallback(Headers header, final String response) {
                        LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                            @Override
                            public void onResponseError(Throwable throwable) {
                                lytResponseListener.onError(throwable);
                            }

                            @Override
                            public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                                // Once the server result parses, the MQTT subscription is dropped
                                // first, then the chat-room record and the conversation for the
                                // room id are deleted, and success is reported last.
                                LYTPlugins.getClient().getMQTTManager().unSubscribeRoomAndGroup(lytdChatRoom.getRoomId());
                                LYTPlugins.getClient().getConversationManager().deleteChatRoomByRoomId(lytdChatRoom.getRoomId());
                                LYTPlugins.getClient().getConversationManager().deleteCONVRById(lytdChatRoom.getRoomId(), true);
                                lytResponseListener.onSuccess();
                            }
                        });
                    }
                });
            }
        }

    }


    /**
     * Creates the room from the whole LYTCChatRoom bean and returns the server-assigned id.
     */
    private class CreateChatRoomSubscriber implements Runnable {

        @Override
        public void run() {
            final LYTCChatRoom lytcChatRoom = (LYTCChatRoom) lytBaseBean;
            LYTPlugins.getApi().createRoom(lytcChatRoom).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {

                    lytValueCallBack.onError(throwable);
                }

                @Override
                public void doSuccessCallback(Headers header, final String response) {
                    // Parses the response body as a plain String, which is used as the new room
                    // id.
                    LYTHttpPlugins.serializationObjects2(response, String.class, new LYTHttpPlugins.OnResponseListener<String>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytValueCallBack.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(final String roomId) {
                            // The room topic is subscribed first. The id is then written back onto
                            // the request bean so the saved conversation carries it, and the
                            // caller gets the id last.
                            LYTPlugins.getClient().getMQTTManager().subscribeRoom(roomId);

                            lytcChatRoom.setRoomId(roomId);
                            LYTPlugins.getClient().getConversationManager().saveConversation(lytcChatRoom);
                            lytValueCallBack.onSuccess(roomId);

                        }
                    });


                }
            });

        }
    }
}
