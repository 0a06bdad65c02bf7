/*
 * Reads a group's members from local storage through the subject on a scheduler worker and hands
 * them to the LYTValueCallBack, with no network call. Only a LYTMBGroup bean schedules the read;
 * any other bean type does nothing.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTMBGroup;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

public class QueryLocalGroupSubscribeOn extends LYTZGroupManager {
    private final Scheduler scheduler;

    private final LYTBaseBean lytBaseBean;

    private LYTValueCallBack lytValueCallBack;

    public QueryLocalGroupSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean,
                                      LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener subscriber) {
        final Scheduler.Worker worker = scheduler.createWorker();
        // Other listener types are not stored, so their subscription still triggers the read but
        // gets no result.
        if (subscriber instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) subscriber;
        }

        // Any other bean type schedules nothing, and the subscriber is never called.
        if (lytBaseBean instanceof LYTMBGroup) {
            worker.schedule(new QueryLocalGroupMemberSubscriber());
        }
    }

    private class QueryLocalGroupMemberSubscriber implements Runnable {

        @Override
        public void run() {
            final LYTMBGroup lytmbGroup = (LYTMBGroup) lytBaseBean;
            // Whatever the subject returns for this group id, including an empty list, is passed
            // straight to the callback on the worker thread.
            List<LYTGroupMemberInfo> groupMembers = subject.localGroupMembersByGroupId(lytmbGroup.getGroupId());
            if (lytValueCallBack != null) {
                lytValueCallBack.onSuccess(groupMembers);
            }
        }
    }

}
