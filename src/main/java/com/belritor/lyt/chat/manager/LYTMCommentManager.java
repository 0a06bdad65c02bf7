package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTCommetObserver;
import com.belritor.lyt.chat.manager.observer.LYTMCommetObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTMQTTSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

/**
 * Passes comment messages from the MQTT subject to a single comment observer, delivering each on
 * the shared handler. Registering replaces the held observer and removal clears it, and a message
 * whose task runs while no observer is held is dropped.
 */
public class LYTMCommentManager extends LYTBaseManager implements LYTMCommetObserver, LYTSubject {
    private LYTCommetObserver lytCommetObserver;
    private LYTMQTTSubject subject;

    public LYTMCommentManager(LYTMQTTSubject subject) {
        subject.registerCommentObserver(this);
    }

    @Override
    public void onCommentMessage(final LYTMessage commentMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted task, so an observer removed before the task
                // runs receives nothing.
                if (lytCommetObserver != null) {
                    lytCommetObserver.onCommentMessage(commentMessage);
                }
            }
        });
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        if (observer instanceof LYTCommetObserver) {
            this.lytCommetObserver = (LYTCommetObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        // Clears whichever observer is held, whatever the argument.
        lytCommetObserver = null;
    }
}
