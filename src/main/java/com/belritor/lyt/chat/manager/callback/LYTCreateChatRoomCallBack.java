package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 创建聊天室结果返回
 **/
public interface LYTCreateChatRoomCallBack<T> extends LYTValueCallBack<T> {
}
