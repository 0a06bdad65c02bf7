package com.belritor.lyt.chat.push;

/**
 * One vendor's push service.
 */
public interface PushSdk {
    void register();

    void unregister();
}
