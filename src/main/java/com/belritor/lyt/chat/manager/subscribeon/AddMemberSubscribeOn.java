/*
 * Adds users to a group on the server and then to the local group membership, reporting the
 * outcome to a LYTResponseListener. subscribeActual keeps the subscriber when it is one and always
 * schedules the single Runnable on a worker from the injected Scheduler. The Runnable checks the
 * bean's ids and names, sends it through updateGroup, and on a parsed success calls the inherited
 * subject before notifying the listener.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.exception.LYTCError;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

/**
 * 添加群聊成员
 */

public class AddMemberSubscribeOn extends LYTZGroupManager {

    private final LYTBaseBean lytBaseBean;

    private final Scheduler scheduler;

    /**
     * Null when the subscriber is not a LYTResponseListener; every use checks for that, so such a
     * subscription runs without any callbacks.
     */
    private LYTResponseListener lytResponseListener;

    public AddMemberSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject lytConversationSubject) {
        super(lytConversationSubject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener observers) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observers instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) observers;
        }

        // No type check precedes scheduling, so the bean must be a LYTUGroup or the cast in run
        // fails on the worker.
        worker.schedule(new AddMemberSubsciber());
    }

    private class AddMemberSubsciber implements Runnable {

        @Override
        public void run() {
            final LYTUGroup lytuGroup=(LYTUGroup)lytBaseBean;
            // Both lists must be non-null, though empty lists still pass and are sent; when either
            // is null no request is made and error 8001 is reported instead.
            if (lytuGroup.getUserIds()!=null&&lytuGroup.getUserNames()!=null) {
                LYTPlugins.getApi().updateGroup(lytBaseBean).enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int errorCode, Headers headers, String s, Throwable throwable) {
                        if (lytResponseListener != null) {
                            lytResponseListener.onError(throwable);
                        }
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String s) {
                        LYTHttpPlugins.serializationObjects2(s, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                            // Members are added locally by user ids and group id before onSuccess,
                            // so the listener sees local data that already includes them.
                            @Override
                            public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                                //本地数据库添加人员
                                //添加群聊成员
                                subject.addMembersToGroup(lytuGroup.getUserIds(),lytuGroup.getGroupId());
                                //分发成功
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
            } else if (AddMemberSubscribeOn.this.lytResponseListener != null) {
                AddMemberSubscribeOn.this.lytResponseListener.onError(new LYTCError(8001,"userIds or userNames  is null"));
            }
        }
    }

}
