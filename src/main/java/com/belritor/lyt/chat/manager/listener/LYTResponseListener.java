/*
 * Response listener without a value: onSuccess takes no data and onError takes the Throwable.
 */
package com.belritor.lyt.chat.manager.listener;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public interface LYTResponseListener extends LYTListener {
    void onSuccess();
    void onError(Throwable exception);
}
