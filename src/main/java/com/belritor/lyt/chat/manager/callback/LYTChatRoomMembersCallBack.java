package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 批量查询聊天室成员返回
 **/
public interface LYTChatRoomMembersCallBack<T> extends LYTValueCallBack<T>{
}
