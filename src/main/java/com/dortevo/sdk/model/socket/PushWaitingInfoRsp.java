/*
 * Wraps a waiting-queue push whose payload is WaitingInfo; only code in this package can create
 * it.
 */
package com.dortevo.sdk.model.socket;

import java.io.Serializable;

public class PushWaitingInfoRsp extends ChatServerMsg {
    private final WaitingInfo content;

    PushWaitingInfoRsp(WaitingInfo content) {
        this.content = content;
    }

    public WaitingInfo getContent() { return content; }

    public static class WaitingInfo implements Serializable {
        /**
         * Defaults to 0 until set.
         */
        private int waitingCount;

        public int getWaitingCount() { return waitingCount; }
        public void setWaitingCount(int waitingCount) { this.waitingCount = waitingCount; }
    }
}
