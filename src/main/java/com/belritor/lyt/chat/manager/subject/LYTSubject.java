/*
 * Root that every other subject interface here extends; observers are added and removed one
 * LYTObserver at a time.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.manager.observer.LYTObserver;

public interface LYTSubject {
    void registerObserver(LYTObserver observer);
    void removeObserver(LYTObserver observer);
}
