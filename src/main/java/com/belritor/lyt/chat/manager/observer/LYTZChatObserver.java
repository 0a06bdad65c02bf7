/*
 * Chat message observer covering send results, incoming single, group and chat room messages,
 * custom and CMD messages, receipts, file responses, message state and burn-mode changes. Most
 * signatures match LYTMQTTObserver's. The file-response, message-state, user-state and
 * two-argument revoke callbacks exist only here.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;

/**
 * 聊天消息监听
 */

public interface LYTZChatObserver extends LYTObserver {
    void onSendSuccessMesage(LYTMessage message);

    void onSendErrorMesage(LYTMessage message);

    void onSyChatMessage(LYTMessage message);

    void onFileReceipMessage(LYTMessage message);

    void onCustomMessage(String topic, LYTMessage message);

    void onCMDMessage(String topic, LYTMessage message);

    void onSimpleChatMessage(LYTMessage message);

    void onLawyerSystemMessage(LYTMessage message);

    void onLawyerOrderMessage(LYTMessage message);

    void onLawyerGiftMessage(LYTMessage message);

    void onMassAidesMessage(LYTMessage message);

    /**
     * Successful file responses come back as an LYTMessage.
     */
    void onResponseFile(LYTMessage data);

    /**
     * One overload of the file error callback carries the related message, and the other carries
     * only the Throwable, so implementations must handle both.
     */
    void onResponseErrorFile(LYTMessage data, Throwable e);

    void onResponseErrorFile(Throwable e);

    /**
     * Takes an extra int position, which LYTMQTTObserver's single-argument onRevokeMessage does
     * not supply.
     */
    void onRevokeMessage(LYTMessage chatMessage, int position);

    void onGroupChatMessage(LYTMessage messages);

    void onChatRoomChatMessage(LYTMessage messages);

    void onChatOffLineMessage(LYTMessage message);

    /**
     * Reports a state change for a message together with an int code.
     */
    void onChatMessageState(LYTMessage message, int code);

    void onUserState(LYTBaseBean bean);

    void onReadReceiptMessage(LYTMessage message);

    void onMessageReceipe(LYTReceiptMessage receiptMessage);


    /**
     * These three burn-mode callbacks share their signatures with LYTMGroupObserver and
     * LYTMQTTObserver.
     */
    void onDeleteMessageInBurn(LYTMBaseBean lytMBaseBean);

    void onGroupChatModeNorml(LYTMBaseBean lytMBaseBean);

    void onGroupChatModeBurn(LYTMBaseBean lytMBaseBean);


}
