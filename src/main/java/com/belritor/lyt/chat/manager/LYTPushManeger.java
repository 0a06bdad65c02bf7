package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.function.LYTPushFunction;

/**
 * Push façade over the push worker that LYTZClient builds.
 */
public final class LYTPushManeger {
    private final LYTPushFunction lytPushFunction;

    public LYTPushManeger(LYTPushFunction lytPushFunction) {
        this.lytPushFunction = lytPushFunction;
    }
}
