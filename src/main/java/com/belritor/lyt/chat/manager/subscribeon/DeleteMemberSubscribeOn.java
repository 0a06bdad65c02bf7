/*
 * Removes members from a group on the server, then removes them from the local group membership
 * kept by the subject. subscribeActual keeps the listener only if it is a LYTResponseListener and
 * always schedules the single DeleteMemberSubsciber on a Scheduler worker. The runnable casts the
 * bean to LYTUGroup, so callers must pass that type. Every listener call is guarded, so with no
 * listener the work still runs but reports nothing.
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
 * 删除成员
 */
public class DeleteMemberSubscribeOn extends LYTZGroupManager {
    /**
     * Supplies the worker that runs the deletion off the subscribing thread.
     */
    private final Scheduler scheduler;
    /**
     * Request bean; expected to be a LYTUGroup carrying the group id and the ids and names of the
     * members to remove.
     */
    private final LYTBaseBean lytBaseBean;
    /**
     * Stays null unless the subscriber passed a LYTResponseListener.
     */
    private LYTResponseListener lytResponseListener;


    public DeleteMemberSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    /**
     * Unlike the other managers, there is no branch on the bean type here; the runnable is
     * scheduled for every bean.
     */
    @Override
    public void subscribeActual(LYTListener lytListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (lytListener instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) lytListener;
        }

        worker.schedule(new DeleteMemberSubsciber());


    }

    /**
     * Validates the removal lists, sends the update, and on success removes each member locally.
     */
    private class DeleteMemberSubsciber implements Runnable {

        @Override
        public void run() {
            final LYTUGroup lytuGroup = (LYTUGroup) lytBaseBean;
            // Both the id list and the name list must be non-null, though only the ids are used
            // locally. Empty lists pass this check and still send the request.
            if (lytuGroup.getDeleteUserIds() == null || lytuGroup.getDelUserNames() == null) {
                if (lytResponseListener != null) {
                    lytResponseListener.onError(new LYTCError(8001, "userIds or userNames  is null"));
                }
                return;
            }
            // The whole bean is sent as the updateGroup request body.
            LYTPlugins.getApi().updateGroup(lytBaseBean).enqueue(new APICallBack<String>() {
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
                            // Each removed id is deleted from the local group one by one before
                            // success is reported. For example, ids [u1, u2] produce two
                            // deleteMemberToGroup calls for the same group id.
                            for (String userId : lytuGroup.getDeleteUserIds()) {
                                subject.deleteMemberToGroup(lytuGroup.getGroupId(), userId);
                            }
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
