/*
 * Callbacks for message events: new, offline, read, revoked and mass-aide messages, command
 * messages with their action, send-state changes, and a sync signal.
 */
package com.belritor.lyt.chat.listener;

import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTMessageListener {

    void onMessageReceived(LYTMessage message);

    void onChatOffLineMessage(LYTMessage message);

    /**
     * Takes no message, unlike LYTMUserObserver.onSyChatMessage, which receives one.
     */
    void onSyChatMessage();

    /**
     * state is an LYTChatManager.SendState ordinal: 1 sending, 2 sent, 3 failed.
     */
    void onMessageChanged(LYTMessage message, int state);

    void onReadMessage(LYTMessage message);

    void onRevokeMessage(LYTMessage message, int revokeType, int isRead);

    void onMassAidesMessage(LYTMessage message);

    void onCmdMessageReceived(String action, LYTMessage message);
}
