/*
 * Observer for account and session pushes: receive-type changes, structure, user info, password,
 * state, forced logout, and chat room or group creation and joining. Each push arrives as an
 * LYTBaseBean or LYTMBaseBean. Every one of its eleven methods has an identical signature in
 * LYTMQTTObserver.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

/**
 * 单独的用户登录注册等请求 消息接收
 */
public interface LYTMUserObserver  extends LYTObserver{
    /**
     * 接收到 分发
     *
     * @param lytMBaseBean
     */
    void onReceiveTypeMessage(LYTMBaseBean lytMBaseBean);

    //    创建 聊天室
    void onCreateChatRoom(LYTMBaseBean lytMBaseBean);

    //    更新 机构
    void updateStructure(LYTBaseBean lytBaseBean);

    void updateUserInfo(LYTMBaseBean lytBaseBean);

    void updatePassword(LYTBaseBean lytBaseBean);

    void userState(LYTBaseBean lytBaseBean);

    void onCreateGroup(LYTMBaseBean lytMBaseBean);

//    强制下线
    void forcingUsersOutOfLine(LYTBaseBean lytBaseBean);
    void onJoinHandleChatRoom(LYTBaseBean lytBaseBean);
    void onJoinChatRoom(LYTBaseBean lytBaseBean);

    /**
     * Receives the synchronised message itself, matching LYTMQTTObserver's and LYTZChatObserver's
     * signatures.
     */
    void onSyChatMessage(LYTMessage messages);
}
