package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询 群聊 回调
 **/
public interface LYTGroupListCallback<T> extends LYTValueCallBack<T> {
}
