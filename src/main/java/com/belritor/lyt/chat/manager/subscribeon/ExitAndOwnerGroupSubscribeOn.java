/*
 * Handles leaving a group and handing group ownership to another member. subscribeActual keeps a
 * LYTResponseListener if one is given and schedules a runnable chosen by the bean's type:
 * LYTOGroup for a transfer, LYTEGroup for an exit, and nothing otherwise. A transfer first checks
 * the locally stored owner against the current user, then asks the server and updates the stored
 * owner. An exit asks the server, then clears the group's conversations, the user's membership and
 * the MQTT subscription. Every listener call is skipped when no listener was supplied.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.group.LYTEGroup;
import com.belritor.lyt.chat.bean.group.LYTOGroup;
import com.belritor.lyt.chat.exception.LYTCError;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 退群和群转让
 */
public class ExitAndOwnerGroupSubscribeOn extends LYTZGroupManager {

    /**
     * Supplies the worker for the chosen runnable.
     */
    private final Scheduler scheduler;
    /**
     * Request bean; its type decides between transfer and exit, and it is sent to the server
     * unchanged.
     */
    private final LYTBaseBean lytBaseBean;
    /**
     * Stays null unless the subscriber passed a LYTResponseListener; every use is null-checked.
     */
    private LYTResponseListener lytResponseListener;

    public ExitAndOwnerGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    /**
     * Picks the operation from the bean's type; a bean of any other type schedules no work and
     * produces no callback.
     */
    @Override
    public void subscribeActual(LYTListener lytListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (lytListener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) lytListener;
        }
        if (lytBaseBean instanceof LYTOGroup) {
            worker.schedule(new OwnerGroupSubsciber());
        } else if (lytBaseBean instanceof LYTEGroup) {
            worker.schedule(new ExitGroupSubsciber());
        }

    }

    /**
     * Transfers ownership after a local owner check and records the new owner once the server
     * accepts.
     */
    private class OwnerGroupSubsciber implements Runnable {

        @Override
        public void run() {
            final LYTOGroup lytoGroup = (LYTOGroup) lytBaseBean;
            // The check uses the locally stored owner. A different owner rejects the call with
            // error 9658 before any request. A null owner, as for a group that is not stored
            // locally, lets the request go ahead.
            String groupOwner = subject.getGroupOwnerByGroupId(lytoGroup.getGroupId());
            if (groupOwner != null && !groupOwner.equals(getUserId())) {
                if (lytResponseListener != null) {
                    lytResponseListener.onError(new LYTCError(9658, "不是群主不能转让"));
                }
                return;
            }
            LYTPlugins.getApi().groupOwner(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {

                    if (lytResponseListener != null) {
                        lytResponseListener.onError(throwable);
                    }

                }

                @Override
                public void doSuccessCallback(Headers header, final String response) {
                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {

                            if (lytResponseListener != null) {
                                lytResponseListener.onError(throwable);
                            }

                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            // The local owner is replaced with getNewOwnerId only after the server
                            // result parses, so a failed request leaves the stored owner
                            // unchanged.
                            subject.updateGroupOwner(lytoGroup.getGroupId(), lytoGroup.getNewOwnerId());
                            if (lytResponseListener != null) {
                                lytResponseListener.onSuccess();
                            }
                        }
                    });


                }
            });
        }
    }


    /**
     * Leaves the group on the server, then removes every local trace of it.
     */
    private class ExitGroupSubsciber implements Runnable {

        @Override
        public void run() {
            final LYTEGroup lyteGroup = (LYTEGroup) lytBaseBean;
            // There is no local pre-check for an exit; the bean is sent as it is, and lyteGroup is
            // kept only for the cleanup ids.
            LYTPlugins.getApi().groupExit(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doFailureCallback(int errorCode, Headers header, final String errorSource, final Throwable throwable) {

                    if (lytResponseListener != null) {
                        lytResponseListener.onError(throwable);
                    }

                }

                @Override
                public void doSuccessCallback(Headers header, final String response) {
                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable throwable) {

                            if (lytResponseListener != null) {
                                lytResponseListener.onError(throwable);
                            }

                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {


                            // Cleanup after the server confirms: both conversation records, then
                            // the leaving user's membership row, using the user id carried in the
                            // bean rather than the current user. Then the MQTT topic is
                            // unsubscribed, and success is reported last.
                            subject.deleteGroupConversation(lyteGroup.getGroupId());
                            subject.deleteConversation(lyteGroup.getGroupId());
                            subject.deleteMemberToGroup(lyteGroup.getGroupId(), lyteGroup.getUserId());
                            LYTPlugins.getClient().getMQTTManager().unSubscribeRoomAndGroup(lyteGroup.getGroupId());
                            if (lytResponseListener != null) {
                                lytResponseListener.onSuccess();
                            }
                        }
                    });


                }
            });
        }
    }
}
