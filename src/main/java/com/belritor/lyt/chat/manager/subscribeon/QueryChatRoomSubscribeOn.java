/*
 * Dispatches one chat-room query per subscription to a scheduler worker. The Runnable is picked by
 * the runtime type of the request bean given at construction. Each Runnable enqueues a single API
 * call and parses the string reply into beans through LYTHttpPlugins. It then reports the parsed
 * value, or a network or parse error, to the LYTValueCallBack stored in subscribeActual. The
 * callback is stored before the task is scheduled, so the task sees it when it runs. Only the
 * temporary-room query has side effects beyond reporting: it saves the rooms locally and
 * subscribes to each of them over MQTT.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTFChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTFChatMembers;
import com.belritor.lyt.chat.bean.chatroom.LYTMemberInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTQChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTQChatRoomInfo;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.util.ArrayList;
import java.util.List;

public class QueryChatRoomSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    /**
     * The request bean. Its runtime type alone decides which query runs, and it also carries the
     * ids those queries send.
     */
    private final LYTBaseBean lytBaseBean;

    /**
     * Set by subscribeActual, depending on the subscriber's type; the Runnables report only
     * through lytValueCallBack.
     */
    private LYTResponseListener lytResponseListener;
    private LYTValueCallBack lytValueCallBack;

    public QueryChatRoomSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    protected final <T> void subscribeActual(LYTListener<T> subscriber) {
        // A fresh worker is created for every subscription, and at most one task is scheduled on
        // it. If the bean matches none of the types below, nothing is scheduled and the subscriber
        // is never called.
        final Scheduler.Worker worker = scheduler.createWorker();

        // Because of the else-if, a subscriber that implements both interfaces is stored only as
        // the response listener.
        if (subscriber instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) subscriber;
        } else if (subscriber instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) subscriber;
        }
        // For LYTQChatRoom, isIndivid() chooses the source. False fetches the user's room list and
        // only reports it. True fetches temporary rooms, which are also saved and subscribed to.
        if (lytBaseBean instanceof LYTQChatRoom) {
            if (!((LYTQChatRoom) lytBaseBean).isIndivid()) {
                worker.schedule(new QuerChatRoomSubscriber());
            } else {
                worker.schedule(new QuerIndividChatRoomSubscriber());
            }
        } else if (lytBaseBean instanceof LYTQChatRoomInfo) {
            worker.schedule(new QChatRoomInfoSubscriber());
        } else if (lytBaseBean instanceof LYTFChatMembers) {
            worker.schedule(new ChatMembersInfoSubscriber());
        } else if (lytBaseBean instanceof LYTFChatMember) {
            worker.schedule(new ChatMemberInfoSubscriber());
        }
    }

    /**
     * Fetches the rooms of the current user and reports the parsed list without storing it or
     * subscribing to the rooms.
     */
    private class QuerChatRoomSubscriber implements Runnable {


        @Override
        public void run() {
            final List<String> groupIds = new ArrayList<>();
            groupIds.add("-1");
            //查询群聊列表
            LYTPlugins.getApi().findUserToRooms().enqueue(new APICallBack<String>() {

                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    // Only the Throwable is forwarded; the status code, headers and body of the
                    // failed call are dropped.
                    lytValueCallBack.onError(error);
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    // Parses the reply as a list of LYTChatRoom. The result or parse error arrives
                    // through the listener, and both cases end on lytValueCallBack.
                    LYTHttpPlugins.serializationArray2(response, LYTChatRoom.class, new LYTHttpPlugins.OnResponseListener<List<LYTChatRoom>>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytValueCallBack.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(List<LYTChatRoom> lytChatRooms) {
                            for (LYTChatRoom room : lytChatRooms) {
                                groupIds.add(room.getRoomId());
                            }


                            // The callback receives the same list object that was parsed,
                            // unchanged.
                            lytValueCallBack.onSuccess(lytChatRooms);

                        }
                    });
                }
            });
        }
    }

    //临时会话
    private class QuerIndividChatRoomSubscriber implements Runnable {

        /**
         * Fetches temporary rooms. Unlike the plain room query, it stores them and subscribes to
         * their MQTT topics before reporting.
         */
        @Override
        public void run() {
            //查询群聊列表
            LYTPlugins.getApi().findIndividRooms().enqueue(new APICallBack<String>() {

                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    lytValueCallBack.onError(error);
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationArray2(response, LYTChatRoom.class, new LYTHttpPlugins.OnResponseListener<List<LYTChatRoom>>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytValueCallBack.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(List<LYTChatRoom> o) {
                            // Each room is saved twice, once as a conversation and once as room
                            // info. Both saves and all subscriptions are issued before onSuccess
                            // is called.
                            LYTPlugins.getClient().getConversationManager().savaChatRoom(o);
                            LYTPlugins.getClient().getConversationManager().savaChatRoomInfo(o);
                            for (LYTChatRoom room : o) {
                                // Subscribes through LYTClient.get() rather than
                                // LYTPlugins.getClient(). One subscribe call is made per list
                                // entry, so a room id listed twice is subscribed twice.
                                LYTClient.get().getMQTTManager().subscribeRoom(room.getRoomId());
                            }
                            lytValueCallBack.onSuccess(o);
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the summary of one room by its id and getOpe(). The repeated instanceof check means
     * a bean of another type would make this Runnable do nothing.
     */
    private class QChatRoomInfoSubscriber implements Runnable {

        @Override
        public void run() {
            if (lytBaseBean instanceof LYTQChatRoomInfo) {
                final LYTQChatRoomInfo info = (LYTQChatRoomInfo) lytBaseBean;
                LYTPlugins.getApi().getSimpleRoomInfo(info.getRoomId(), info.getOpe()).enqueue(new APICallBack<String>() {

                    @Override
                    public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                        lytValueCallBack.onError(error);
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String response) {
                        // serializationObjects2 parses the reply as a single LYTCChatRoom, not a
                        // list.
                        LYTHttpPlugins.serializationObjects2(response, LYTCChatRoom.class, new LYTHttpPlugins.OnResponseListener<LYTCChatRoom>() {
                            @Override
                            public void onResponseError(Throwable throwable) {
                                lytValueCallBack.onError(throwable);
                            }

                            @Override
                            public void onResponseSuccess(LYTCChatRoom room) {
                                lytValueCallBack.onSuccess(room);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Fetches every member of the given room. The reply is parsed with serializationArray, a
     * different parser variant from the room queries.
     */
    private class ChatMembersInfoSubscriber implements Runnable {

        @Override
        public void run() {
            if (lytBaseBean instanceof LYTFChatMembers) {
                final LYTFChatMembers members = (LYTFChatMembers) lytBaseBean;
                LYTPlugins.getApi().getAllMembersInfoToRoom(members.getRoomId()).enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                        lytValueCallBack.onError(error);
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String response) {
                        LYTHttpPlugins.serializationArray(response, LYTChatMember.class, new LYTHttpPlugins.OnResponseListener<List<LYTChatMember>>() {
                            @Override
                            public void onResponseError(Throwable throwable) {
                                lytValueCallBack.onError(throwable);
                            }

                            @Override
                            public void onResponseSuccess(List<LYTChatMember> o) {
                                lytValueCallBack.onSuccess(o);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Casts the bean without a check and relies on subscribeActual scheduling this Runnable only
     * for LYTFChatMember.
     */
    private class ChatMemberInfoSubscriber implements Runnable {

        @Override
        public void run() {
            final LYTFChatMember member = (LYTFChatMember) lytBaseBean;
            // The user id is passed first and the room id second.
            LYTPlugins.getApi().getMemberInfoToRoom(member.getUserId(), member.getRoomId()).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int statusCode, Headers headers, String responseString, Throwable error) {
                    lytValueCallBack.onError(error);
                }

                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    LYTHttpPlugins.serializationObjects2(response, LYTMemberInfo.class, new LYTHttpPlugins.OnResponseListener<LYTMemberInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {
                            lytValueCallBack.onError(throwable);
                        }

                        @Override
                        public void onResponseSuccess(LYTMemberInfo o) {
                            lytValueCallBack.onSuccess(o);
                        }
                    });
                }
            });
        }
    }
}
