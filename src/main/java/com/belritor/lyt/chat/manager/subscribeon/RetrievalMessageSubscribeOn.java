/*
 * Searches history for messages or files that match a LYTRetrieva request, away from the calling
 * thread, and delivers the matches through a LYTValueCallBack. subscribeActual stores the callback
 * and schedules one of two Runnables, chosen by isFile(). Each Runnable runs its query through the
 * inherited conversationManager on the scheduler's worker. It then posts the result to
 * LYTBaseManager.handler, so the callback runs on that handler's thread rather than on the worker.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTRetrieva;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTZChatManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

/**
 * 检索历史消息订阅
 */
public class RetrievalMessageSubscribeOn extends LYTZChatManager {
    private final Scheduler scheduler;
    private final LYTBaseBean lytBaseBean;
    /**
     * Stays null for any other observer type; the search still runs, but its result is dropped.
     */
    private LYTValueCallBack lytValueCallBack;

    public RetrievalMessageSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean, LYTConversationSubject subject) {
        super(subject);
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }

    @Override
    public void subscribeActual(LYTListener observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        if (observer instanceof LYTValueCallBack)
            lytValueCallBack = (LYTValueCallBack) observer;

        // A bean that is not a LYTRetrieva schedules nothing. isFile() chooses between a search
        // filtered by file type and a plain text search of messages.
        if (lytBaseBean instanceof LYTRetrieva) {
            if (((LYTRetrieva) lytBaseBean).isFile())
                worker.schedule(new RetrievalFileSubscriber());
            else
                worker.schedule(new RetrievalMessageSubscriber());
        }

    }

    /**
     * 检索符合条件的文件
     */
    private class RetrievalFileSubscriber implements Runnable {
        @Override
        public void run() {
            LYTRetrieva retrieva = (LYTRetrieva) lytBaseBean;
            // The query runs here on the worker thread, and only the delivery moves to the
            // handler. The list is final so the posted Runnable can capture it.
            final List lytMessages = conversationManager.retrievalFile(retrieva.getToId(), retrieva.getText(), retrieva.getFileType());
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (lytValueCallBack != null)
                        lytValueCallBack.onSuccess(lytMessages);
                }
            });
        }
    }

    /**
     * 检索符合条件的消息
     */
    private class RetrievalMessageSubscriber implements Runnable {
        @Override
        public void run() {
            LYTRetrieva retrieva = (LYTRetrieva) lytBaseBean;
            // Same flow as the file search, without the file-type filter.
            final List lytMessages = conversationManager.retrievalMessage(retrieva.getToId(), retrieva.getText());
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (lytValueCallBack != null)
                        lytValueCallBack.onSuccess(lytMessages);
                }
            });
        }
    }
}
