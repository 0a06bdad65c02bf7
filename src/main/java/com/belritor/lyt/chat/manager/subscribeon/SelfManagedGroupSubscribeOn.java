/*
 * Fetches one of two group lists from the client's conversation manager on a scheduler worker and
 * hands it to a LYTValueCallBack through LYTBaseManager.handler. A listType of 0 selects
 * selfManagerdGroup() and a listType of 1 selects myGroups(). The query runs on the worker, and
 * only the delivery is posted to the handler.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

public class SelfManagedGroupSubscribeOn extends LYTZGroupManager {
    private final Scheduler scheduler;
    private LYTValueCallBack lytValueCallBack;
    /**
     * Only 0 and 1 do anything; any other value schedules no work and the callback is never
     * called.
     */
    int listType = 0;

    public SelfManagedGroupSubscribeOn(Scheduler scheduler, LYTConversationSubject conversationSubject, int listType) {
        super(conversationSubject);
        this.scheduler = scheduler;
        this.listType = listType;
    }

    @Override
    public void subscribeActual(LYTListener observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        // Both Runnables call lytValueCallBack without a null check, so the observer must be a
        // LYTValueCallBack.
        if (observer instanceof LYTValueCallBack)
            lytValueCallBack = (LYTValueCallBack) observer;

        if (listType == 0) {
//            自己管理的群列表
            worker.schedule(new SelfManagedGroupSubsciber());
        } else if (listType == 1) {
//            我加入群列表
            worker.schedule(new MyGroupSubsciber());
        }
    }

    private class SelfManagedGroupSubsciber implements Runnable {
        @Override
        public void run() {
            // The query runs on the worker thread, and the list is final so the posted Runnable
            // can capture it.
            final List lytGroups=LYTClient.get().getConversationManager().selfManagerdGroup();
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    lytValueCallBack.onSuccess(lytGroups);
                }
            });
        }
    }

    private class MyGroupSubsciber implements Runnable {
        @Override
        public void run() {
            final List lytConversations=LYTClient.get().getConversationManager().myGroups();
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    lytValueCallBack.onSuccess(lytConversations);
                }
            });
        }
    }
}
