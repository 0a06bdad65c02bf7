package com.belritor.lyt.chat.manager.observer;

/**
 * 聊天室监听
 */
public interface LYTChatRoomObserver extends LYTObserver {
    //聊天室解散
    void dissolutionChatRoom(String chatRoomId);
}
