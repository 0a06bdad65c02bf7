/*
 * Declares the same two methods as LYTResponseListener, but as a separate listener type.
 */
package com.belritor.lyt.chat.manager.listener;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public interface LYTStrangeListener extends LYTListener{
    void onSuccess();
    void onError(Throwable exception);
}
