package com.dortevo.sdk.bean;

/**
 * The session's place in the queue: 0 is next, -1 means not queued.
 */
public class QueueBean {
    private final int queue;

    public QueueBean(int queue) {
        this.queue = queue;
    }

    public int getQueue() { return queue; }
}
