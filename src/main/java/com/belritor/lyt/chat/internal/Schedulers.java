/*
 * Provides the io Scheduler, whose workers all run their Runnables on one shared cached thread
 * pool.
 */
package com.belritor.lyt.chat.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Schedulers {

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests are not
     * queued behind each other.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool();

    private static final Scheduler IO = new Scheduler() {
        @Override
        public Worker createWorker() {
            // Each createWorker call makes a new Worker, but all of them submit to IO_EXECUTOR.
            return new Worker() {
                @Override
                public void schedule(Runnable run) {
                    IO_EXECUTOR.execute(run);
                }
            };
        }
    };

    private Schedulers() {
    }

    public static Scheduler io() {
        return IO;
    }
}
