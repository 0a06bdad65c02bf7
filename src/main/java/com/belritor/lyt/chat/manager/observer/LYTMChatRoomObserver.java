/*
 * Chat room observer whose five methods each receive an LYTMBaseBean. Unlike LYTChatRoomObserver,
 * dissolution here gets a bean, not a room id string.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTMBaseBean;

/**
 * 聊天室监听
 */
public interface LYTMChatRoomObserver extends LYTObserver {
    /**
     * These signatures match LYTMQTTObserver's, so one implementation covers both.
     */
    void dissolutionChatRoom(LYTMBaseBean bean);

    void addMemberToChatRoom(LYTMBaseBean lytMBaseBean);

    void deleteMemberToChatRoom(LYTMBaseBean lytMBaseBean);

    void onLeaveFromChatRoom(LYTMBaseBean lytMBaseBean);

    void onUpdateChatRoom(LYTMBaseBean lytMBaseBean);
}
