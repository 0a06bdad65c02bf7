/*
 * Base for the value callbacks here; subinterfaces inherit these two methods and add none of their
 * own.
 */
package com.belritor.lyt.chat.manager.listener;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

/**
 *
 * 异步结果回调
 * 带返回值
 */
public interface LYTValueCallBack<T> extends LYTListener<T> {
    void onSuccess(T v);

    void onError(Throwable error);
}
