package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询聊天室成员返回
 **/
public interface LYTChatRoomMemberCallBack<T> extends LYTValueCallBack<T> {
}
