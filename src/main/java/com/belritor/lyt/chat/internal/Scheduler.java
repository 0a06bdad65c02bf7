package com.belritor.lyt.chat.internal;

/**
 * Hands work to a worker; the subscribeon classes run their requests through it.
 */
public abstract class Scheduler {

    public abstract Worker createWorker();

    public abstract static class Worker {
        public abstract void schedule(Runnable run);
    }
}
