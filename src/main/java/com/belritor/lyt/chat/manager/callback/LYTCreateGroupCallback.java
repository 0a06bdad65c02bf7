package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 创建群聊回调
 **/
public interface LYTCreateGroupCallback<T> extends LYTValueCallBack<T> {
}
