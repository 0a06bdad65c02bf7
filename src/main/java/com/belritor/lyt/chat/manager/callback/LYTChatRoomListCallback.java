package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询聊天室列表返回
 **/
public interface LYTChatRoomListCallback<T> extends LYTValueCallBack<T> {
}
