/*
 * Adds members to, or removes members from, a chat room on the server, chosen by the bean's type,
 * and reports the outcome to a LYTResponseListener. subscribeActual stores the subscriber and
 * schedules one of two Runnables on a worker from the injected Scheduler. Removal also drops the
 * members from the local conversation data once the server reply parses, while adding changes
 * nothing locally. A bean of any other type schedules nothing.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTAChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTDMember;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 添加或者踢出聊天室人员
 */

public class AddAndDelSubscribeOn extends LYTZChatRoomManager {

    private final LYTBaseBean lytBaseBean;
    private final Scheduler scheduler;
    /**
     * Every callback below calls this without a null check, so the subscriber must be a
     * LYTResponseListener for results to be delivered.
     */
    private LYTResponseListener lytResponseListener;

    private LYTValueCallBack lytValueCallBack;


    public AddAndDelSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    protected <T> void subscribeActual(LYTListener<T> observers) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observers instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) observers;
        } else if (observers instanceof LYTValueCallBack) {
            this.lytValueCallBack = (LYTValueCallBack) observers;
        }
        // LYTAChatRoom selects adding and LYTDMember selects removal; the whole bean is sent to
        // the server in both cases.
        if (lytBaseBean instanceof LYTAChatRoom) {
            worker.schedule(new AddChatMemberSubscriber());
        } else if (lytBaseBean instanceof LYTDMember) {
            worker.schedule(new DelChatMemberSubsciber());
        }
    }

    /**
     * Sends the room bean with its members; on a parsed reply only the listener is notified, with
     * no local change.
     */
    private class AddChatMemberSubscriber implements Runnable {
        @Override
        public void run() {
            LYTPlugins.getApi().addMembersToRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                    lytResponseListener.onError(throwable);
                }

                @Override
                public void doSuccessCallback(Headers headers, String s) {
                    LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }

                        @Override
                        public void onResponseError(Throwable ex) {
                            lytResponseListener.onError(ex);
                        }
                    });
                }
            });
        }

    }

    private class DelChatMemberSubsciber implements Runnable {

        @Override
        public void run() {
            // Kept as a typed final local so the success callback can read the room id and member
            // list after the request completes.
            final LYTDMember lytdMember = (LYTDMember) lytBaseBean;
            LYTPlugins.getApi().deleteMembersToRoom(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                    lytResponseListener.onError(throwable);
                }

                @Override
                public void doSuccessCallback(Headers headers, String s) {
                    LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        // The local removal runs before onSuccess, so by the time the listener
                        // hears success the local conversation no longer lists those members.
                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            //成功删除了临时会话中的成员
                            LYTClient.get().getConversationManager().deleteMemberToChatRoom(lytdMember.getRoomId(), lytdMember.getMembers());
                            lytResponseListener.onSuccess();
                        }

                        @Override
                        public void onResponseError(Throwable ex) {
                            lytResponseListener.onError(ex);
                        }
                    });
                }
            });
        }
    }
}
