package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询聊天记录回调
 **/
public interface LYTRetrievalMessageCallback<T> extends LYTValueCallBack<T> {
}
