/*
 * Handles the user's own topic, which carries chat, lawyer-service and mass-aide messages,
 * receipts, chat-room and group events, offline and sync messages, user state, revokes and burn
 * deletions. onReceiveMessage submits the payload through LYTClient.get().execute to the inherited
 * getMessageType, which is given this processor as the subject. Each callback then forwards to the
 * single registered LYTMQTTObserver. Most callbacks use that observer without a null check, so
 * registerObserver must come before any traffic; only onUserState tolerates a missing observer.
 * removeObserver clears it.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTLeaveTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 用户上线下线的Topic
 */

public class LYTLeaveTopicProcessor extends LYTTopicProcessor implements LYTLeaveTopicSubject {

    /**
     * The topic is the user's own one, appkey/userId/3.
     */
    public LYTLeaveTopicProcessor(String topic) {
        super(topic);
    }

    private LYTMQTTObserver lytmqttObserver;

    @Override
    public void registerObserver(LYTObserver obj) {
        // Ignores observers that are not an LYTMQTTObserver; a later one replaces the earlier one.
        if (obj instanceof LYTMQTTObserver) {
            lytmqttObserver = (LYTMQTTObserver) obj;
        }
    }

    @Override
    public void removeObserver(LYTObserver obj) {
        // Clears the observer whatever the argument. Afterwards, most callbacks need a new
        // registration before traffic arrives.
        lytmqttObserver = null;
    }

    @Override
    public void onSubscribe(Throwable e) {

    }

    @Override
    public void onUnsubscribe(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onReceiveMessage(final String payload) {
        // Parsing is submitted as a task rather than called directly here; payload is final so
        // that the Runnable can capture it.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // LYTLeaveTopicProcessor.this passes the processor, not the Runnable, as the
                // subject.
                getMessageType(payload, LYTLeaveTopicProcessor.this);
            }
        });
    }

    @Override
    public void onPublishMessage(MqttMessageReq req, Throwable e) {

    }

    @Override
    public void onSimpleChatMessage(LYTMessage message) {
        // Routes by chat type: Chat goes to onSimpleChatMessage, GroupChat goes to
        // onGroupChatMessage, and any other type is dropped. Group messages arriving here
        // therefore reach the same observer method as chat messages from LYTGroupTopicProcessor.
        if (message.getChatType() == LYTMessage.ChatType.Chat) {
            lytmqttObserver.onSimpleChatMessage(message);
        } else if (message.getChatType() == LYTMessage.ChatType.GroupChat) {
            lytmqttObserver.onGroupChatMessage(message);
        }
    }

    @Override
    public void onLawyerOrderMessage(LYTMessage message) {
        lytmqttObserver.onLawyerOrderMessage(message);
    }

    @Override
    public void onLawyerGiftMessage(LYTMessage message) {
        lytmqttObserver.onLawyerGiftMessage(message);
    }

    @Override
    public void onLawyerSystemMessage(LYTMessage message) {
        lytmqttObserver.onLawyerSystemMessage(message);
    }

    @Override
    public void onMassAidesMessage(LYTMessage message) {
        lytmqttObserver.onMassAidesMessage(message);
    }

    @Override
    public void onMessageReceipe(LYTReceiptMessage message) {
        lytmqttObserver.onMessageReceipe(message);
    }

    @Override
    public void onCMDMessage(String fromId, LYTMessage message) {
        lytmqttObserver.onCMDMessage(fromId, message);
    }

    @Override
    public void onCreateChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.onCreateChatRoom(baseBean);
    }

    @Override
    public void onUpdateChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.onUpdateChatRoom(baseBean);
    }

    @Override
    public void onLeaveFromChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.onLeaveFromChatRoom(baseBean);
    }

    /**
     * Join and join-handling events carry an LYTBaseBean, not the LYTMBaseBean used by the other
     * chat-room callbacks.
     */
    @Override
    public void onJoinChatRoom(LYTBaseBean baseBean) {
        lytmqttObserver.onJoinChatRoom(baseBean);
    }

    @Override
    public void onJoinHandleChatRoom(LYTBaseBean baseBean) {
        lytmqttObserver.onJoinHandleChatRoom(baseBean);
    }

    @Override
    public void addMemberToChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.addMemberToChatRoom(baseBean);
    }

    @Override
    public void deleteMemberToChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.deleteMemberToChatRoom(baseBean);
    }

    @Override
    public void dissolutionChatRoom(LYTMBaseBean baseBean) {
        lytmqttObserver.dissolutionChatRoom(baseBean);
    }

    @Override
    public void onChatOffLineMessage(LYTMessage message) {
        lytmqttObserver.onChatOffLineMessage(message);
    }

    @Override
    public void onReceiveTypeMessage(LYTMBaseBean baseBean) {
        lytmqttObserver.onReceiveTypeMessage(baseBean);
    }

    @Override
    public void onFileReceipMessage(LYTMessage message) {
        lytmqttObserver.onFileReceipMessage(message);
    }

    @Override
    public void onSyChatMessage(LYTMessage message) {
        lytmqttObserver.onSyChatMessage(message);
    }

    @Override
    public void onGroupNotice(LYTMessage message) {
        lytmqttObserver.onGroupNotice(message);
    }

    @Override
    public void onSyGroupNotice(LYTMessage message) {
        lytmqttObserver.onSyGroupNotice(message);
    }

    @Override
    public void onDeleteGroupNotice(LYTMessage message) {
        lytmqttObserver.onDeleteGroupNotice(message);
    }

    @Override
    public void onLeaveFromGroup(LYTMBaseBean bean) {
        lytmqttObserver.onLeaveFromGroup(bean);
    }

    @Override
    public void onUpdaterMemberFromGroup(LYTMBaseBean bean) {
        lytmqttObserver.onUpdaterMemberFromGroup(bean);
    }

    @Override
    public void onUpdaterGroup(LYTMBaseBean bean) {
        lytmqttObserver.onUpdaterGroup(bean);
    }

    @Override
    public void dissolutionGroup(LYTMBaseBean bean) {
        lytmqttObserver.dissolutionGroup(bean);
    }

    @Override
    public void addMemberToGroup(LYTMBaseBean bean) {
        lytmqttObserver.addMemberToGroup(bean);
    }

    @Override
    public void deleteMemberToGroup(LYTMBaseBean bean) {
        lytmqttObserver.deleteMemberToGroup(bean);
    }

    /**
     * Group creation is forwarded only here. LYTGroupTopicProcessor has no such callback, though
     * it forwards the other group events to the same observer methods.
     */
    @Override
    public void onCreateGroup(LYTMBaseBean bean) {
        lytmqttObserver.onCreateGroup(bean);
    }

    @Override
    public void onGroupChatModeBurn(LYTMBaseBean bean) {
        lytmqttObserver.onGroupChatModeBurn(bean);
    }

    @Override
    public void onGroupChatModeNorml(LYTMBaseBean bean) {
        lytmqttObserver.onGroupChatModeNorml(bean);
    }

    @Override
    public void onGroupOwnerOver(LYTMBaseBean bean) {
        lytmqttObserver.onGroupOwnerOver(bean);
    }

    @Override
    public void onUserState(LYTBaseBean baseBean) {
        // The only callback here that checks for a missing observer; it forwards to the observer's
        // userState method.
        if (lytmqttObserver != null) {
            lytmqttObserver.userState(baseBean);
        }
    }

    @Override
    public void onReadReceiptMessage(LYTMessage baseBean) {
        // Read receipts arrive as an LYTMessage, unlike onMessageReceipe, which takes an
        // LYTReceiptMessage.
        lytmqttObserver.onReadReceiptMessage(baseBean);
    }

    @Override
    public void onRevokeMessage(LYTMessage baseBean) {
        lytmqttObserver.onRevokeMessage(baseBean);
    }

    @Override
    public void onDeleteMessageInBurn(LYTMBaseBean bean) {
        lytmqttObserver.onDeleteMessageInBurn(bean);
    }
}
