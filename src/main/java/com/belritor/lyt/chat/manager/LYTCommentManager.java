/*
 * Fans out comment messages from a subject to registered LYTCommentListener instances. The
 * constructor registers the manager as an observer. Adding a listener ignores null and duplicates,
 * and removing one ignores null. onCommentMessage then calls each listener in the order it was
 * added.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.listener.LYTCommentListener;
import com.belritor.lyt.chat.manager.observer.LYTCommetObserver;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LYTCommentManager implements LYTCommetObserver {
    /**
     * Dispatch iterates a snapshot, so a listener may be added or removed, even by itself, while a
     * message is being dispatched.
     */
    private List<LYTCommentListener> lytCommentListeners = new CopyOnWriteArrayList<LYTCommentListener>();


    public LYTCommentManager(LYTSubject subject)
    {
        subject.registerObserver(this);
    }

    public void addCommentListener(LYTCommentListener commentListener)
    {
        if (commentListener != null){
            // Duplicates are skipped, so a listener added twice is still called only once per
            // message.
            if (!lytCommentListeners.contains(commentListener)){
                lytCommentListeners.add(commentListener);
            }
        }
    }


    @Override
    public void onCommentMessage(LYTMessage message) {
        Iterator<LYTCommentListener> iterator = lytCommentListeners.iterator();
        while (iterator.hasNext()) {
            LYTCommentListener commentListener = iterator.next();
            // An exception thrown by a listener leaves this loop, so listeners later in the list
            // do not get that message.
            commentListener.onCommentMessage(message);
        }
    }

    public void removeCommentListener(LYTCommentListener commentListener)
    {
        if (commentListener != null){
            if (lytCommentListeners.contains(commentListener)){
                lytCommentListeners.remove(commentListener);
            }
        }
    }


}
