/*
 * Closes the client's MQTT connection by scheduling a close of the client's MQTT manager on a
 * worker from the supplied scheduler. Nothing is reported back to the listener.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.listener.LYTLoginListener;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public class ExitSubscribeOn extends LYTZUserManager {
    private final Scheduler scheduler;
    private String userId;
    private LYTLoginListener loginListener;

    public ExitSubscribeOn(Scheduler scheduler, String userId) {
        this.scheduler = scheduler;
        this.userId = userId;
    }

    @Override
    public void subscribeActual(LYTListener listener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // Only a LYTLoginListener starts the close. Any other listener type leaves the connection
        // open, and nothing runs on the worker.
        if (listener instanceof LYTLoginListener) {
            loginListener = (LYTLoginListener)listener;
            worker.schedule(new ExitOnSubscriber());
        }
    }

    private class ExitOnSubscriber implements Runnable {
        @Override
        public void run() {
            LYTPlugins.getClient().getMQTTManager().close();
        }
    }
}
