/*
 * Callback for a request that reports valueless success, failure, and per-item progress and
 * errors, each keyed by a T value.
 */
package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public interface LYTNotificationCallback<T> extends LYTListener<T> {
    void onSuccess();

    void onError(Throwable throwable);

    void onRequestProgress(T progress, long current, long max);

    void onRequestError(T id, Throwable e);

}
