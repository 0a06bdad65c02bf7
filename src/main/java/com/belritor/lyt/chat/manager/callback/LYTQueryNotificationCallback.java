/*
 * Marker subtype of LYTValueCallBack that inherits onSuccess(T) and onError and adds nothing.
 */
package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

public interface LYTQueryNotificationCallback<T> extends LYTValueCallBack<T> {
}
