/*
 * Group ephemeral-mode observer whose two methods match LYTChatObserver's signatures exactly.
 */
package com.belritor.lyt.chat.manager.observer;

public interface LYTGroupObserver extends LYTObserver {


    void onGroupEphemeralityModel(String groupId, int isEphemeralityModel);

    //清理 阅后即焚 消息
    void onClearEphemeralityMessage(String id);

}
