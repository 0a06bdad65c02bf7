package com.belritor.lyt.chat.manager.callback;

import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;

/*
 * 查询群成员回调
 **/
public interface LYTGroupMembersListCallback<T> extends LYTValueCallBack<T> {
}
