package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

/**
 * Every method is abstract with no default body, so adding a callback forces a change in each
 * implementer. onGroupEphemeralityModel takes the mode as an int here, while syNotification in
 * LYTConversationObserver passes it as a String.
 */
public interface LYTChatObserver extends LYTObserver {
    /**
     * 当前用户接收到音视频消息
     */
    void onCmdMessageReceived(String from, LYTMessage cmdMessage);

    /**
     * 有未读的消息回调
     *
     * @param messages
     */
    void onMessageReceived(LYTMessage messages);

    /**
     * 离线消息存储
     */
    void onChatOffLineMessage(LYTMessage message);

    /**
     * 新的已读消息回调
     *
     * @param messages
     */
    void onReadMessage(LYTMessage messages);

    /**
     * 当前用户的状态发生变化
     *
     * @param bean
     */
    void onUserState(LYTBaseBean bean);

    /**
     * 消息状态变换
     *
     * @param message
     * @param errorCode
     */
    void onChatMessageState(LYTMessage message, int errorCode);

    /**
     * 同步消息回调
     */
    void onSyChatMessage();

    /**
     * 消息撤回回调
     *
     * @param message
     * @param type
     * @param deleteId
     */
    void onRevokeMessage(LYTMessage message, int type, int deleteId);

    /**
     * 谈一谈消息 返回
     *
     * @param message
     */
    void onMassAidesMessage(LYTMessage message);

    /**
     * 阅后即焚模式
     *
     * @param groupId
     * @param isEphemeralityModel
     */
    void onGroupEphemeralityModel(String groupId, int isEphemeralityModel);

    //清理 阅后即焚 消息
    void onClearEphemeralityMessage(String id);
}
