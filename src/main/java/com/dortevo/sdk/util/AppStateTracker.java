/*
 * Keeps one lazily created shared instance that holds a running flag; release drops it, so the
 * next getInstance builds a new one.
 */
package com.dortevo.sdk.util;

/**
 * Tracks whether the chat screen is in the foreground.
 */
public final class AppStateTracker {
    private static AppStateTracker instance;
    private boolean running;

    public static synchronized AppStateTracker getInstance() {
        if (instance == null) {
            instance = new AppStateTracker();
        }
        return instance;
    }

    public void stop() {
        running = false;
    }

    /**
     * Locks the class, the same lock getInstance takes as a static synchronized method.
     */
    public void release() {
        synchronized (AppStateTracker.class) {
            instance = null;
        }
    }
}
