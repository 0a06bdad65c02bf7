package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询本地群聊列表
 **/
public interface LYTLocalGroupListCallback<T> extends LYTValueCallBack<T> {
}
