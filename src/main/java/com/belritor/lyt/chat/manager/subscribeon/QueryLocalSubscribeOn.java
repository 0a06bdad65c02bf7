/*
 * Reads every locally stored group on a scheduler worker. It posts the list to
 * LYTBaseManager.handler, so the value callback runs on that handler's thread. It does not join a
 * running group-list refresh, unlike the local read in QueryGroupSubscribeOn, so it can read
 * before that refresh's saves have completed.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

public class QueryLocalSubscribeOn extends LYTZGroupManager {
    private final Scheduler scheduler;
    private LYTResponseListener lytResponseListener;
    private LYTValueCallBack lytValueCallBack;

    public QueryLocalSubscribeOn(Scheduler scheduler, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(LYTListener subscriber) {
        final Scheduler.Worker worker = scheduler.createWorker();

        // Only one listener is stored because of the else-if. The posted Runnable reports only
        // through lytValueCallBack.
        if (subscriber instanceof LYTResponseListener) {
            lytResponseListener = (LYTResponseListener) subscriber;
        } else if (subscriber instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) subscriber;
        }

        // Scheduled on every subscription, whatever the subscriber's type; no request bean is
        // involved.
        worker.schedule(new QueryLocalSubsciber());
    }

    private class QueryLocalSubsciber implements Runnable {

        @Override
        public void run() {
            // The query runs off the handler's thread; only the delivery of its result is posted.
            final List groupLists = LYTPlugins.getClient().getConversationManager().localAllGroupList();
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread with the list read on the worker, passed as the
                    // raw List returned by localAllGroupList.
                    lytValueCallBack.onSuccess(groupLists);
                }
            });

        }
    }
}
