package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 聊天消息异步回调
 **/
public interface LYTChatMessageCallback<T> extends LYTValueCallBack<T> {
}
