/*
 * Reads the locally stored chat-room list on a scheduler worker and passes it to a
 * LYTValueCallBack through the shared handler. The read happens on the worker and the delivery is
 * posted, so the callback runs on the handler's thread rather than the worker.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTBaseManager;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

public class LocalChatRoomListSubscribeOn extends LYTZChatRoomManager {
    private final Scheduler scheduler;
    private LYTValueCallBack lytValueCallBack;

    public LocalChatRoomListSubscribeOn(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    protected <T> void subscribeActual(LYTListener<T> listener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // With any other listener type the list is still read on the worker, but nothing is
        // delivered.
        if (listener instanceof LYTValueCallBack) {
            lytValueCallBack = (LYTValueCallBack) listener;
        }
        worker.schedule(new LocalChatRoomListSubsciber());
    }

    private class LocalChatRoomListSubsciber implements Runnable {
        @Override
        public void run() {
            // Raw List: whatever localChatRoomList returns is passed unchanged to onSuccess.
            final List lytChatRooms = LYTPlugins.getClient().getConversationManager().localChatRoomList();
            if (lytValueCallBack != null) {
                LYTBaseManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lytValueCallBack.onSuccess(lytChatRooms);
                    }
                });
            }
        }
    }
}
