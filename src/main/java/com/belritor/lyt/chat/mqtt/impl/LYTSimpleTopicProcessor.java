/*
 * Handles the one-to-one chat topic: each payload is parsed through LYTClient's execute by the
 * inherited getSimpleMessage, which is given this processor so that parsed events land on its
 * forwarding methods. Those methods pass chat, command, revoke, sync, read-receipt, file-receipt
 * and lawyer-related messages, group and chat-room creation or dissolution, and join events to the
 * single registered LYTMQTTObserver. Every forwarder checks for a missing observer, so events that
 * arrive before registration are dropped.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTSimpleTopicSuject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：获取聊天消息
 */
public class LYTSimpleTopicProcessor extends LYTTopicProcessor implements LYTSimpleTopicSuject {

    /**
     * Replaced on each registration; null until an LYTMQTTObserver is registered.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTSimpleTopicProcessor(String topic) {
        super(topic);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Observers of other types are ignored.
        if (observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {

    }

    /**
     * 对应mqtt 监听小组的解散消息
     */
    public void dissolutionGroup(LYTMBaseBean bean) {
        // Group dissolution goes to the observer's dissolutionGroup, which is separate from the
        // chat-room dissolveChatRoom path further down.
        if (lytmqttObserver != null)
            lytmqttObserver.dissolutionGroup(bean);
    }

    @Override
    public void onJoinChatRoom(LYTBaseBean lytBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onJoinChatRoom(lytBaseBean);
    }

    @Override
    public void onJoinHandleChatRoom(LYTBaseBean lytBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onJoinHandleChatRoom(lytBaseBean);
    }

    @Override
    public void onChatMessage(LYTMessage lytMessage) {
        // Routes to onSimpleChatMessage, the one-to-one counterpart of the room processor's
        // onChatRoomChatMessage.
        if (lytmqttObserver != null)
            lytmqttObserver.onSimpleChatMessage(lytMessage);
    }

    /**
     * Takes an LYTMBaseBean rather than an LYTMessage, unlike the neighbouring message forwarders.
     */
    public void onReceiveTypeMessage(LYTMBaseBean mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onReceiveTypeMessage(mBaseBean);
    }

    @Override
    public void onRevokeMessage(LYTMessage lytMessage) {
        if (lytmqttObserver != null)
            lytmqttObserver.onRevokeMessage(lytMessage);
    }

    /**
     * File receipts and lawyer order, system and gift messages each reach their own observer
     * callback with the message unchanged.
     */
    public void onFileReceipMessage(LYTMessage lytMessage) {
        if (lytmqttObserver != null)
            lytmqttObserver.onFileReceipMessage(lytMessage);
    }

    public void onLawyerOrderMessage(LYTMessage lytMessage) {
        if (lytmqttObserver != null)
            lytmqttObserver.onLawyerOrderMessage(lytMessage);
    }

    public void onLawyerSystemMessage(LYTMessage lytMessage) {
        if (lytmqttObserver != null)
            lytmqttObserver.onLawyerSystemMessage(lytMessage);
    }

    public void onLawyerGiftMessage(LYTMessage lytMessage) {
        if (lytmqttObserver != null)
            lytmqttObserver.onLawyerGiftMessage(lytMessage);
    }

    @Override
    public void onCMDMessage(String type, LYTMessage lytMessage) {
        // The type string is forwarded alongside the message, in the same position where the room
        // processor passes a groupId.
        if (lytmqttObserver != null)
            lytmqttObserver.onCMDMessage(type, lytMessage);
    }

    @Override
    public void onReceiveMessage(String content) {
        // Parsing is handed to LYTClient's execute instead of running on the thread that delivered
        // the content.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // The qualified this passes the processor, not the anonymous Runnable.
                getSimpleMessage(content, LYTSimpleTopicProcessor.this);
            }
        });
    }

    @Override
    public void onSubscribe(Throwable e) {

    }

    @Override
    public void onUnsubscribe(Throwable e) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq mqttMessageReq, Throwable e) {

    }

    /**
     * Chat-room dissolution seen on this topic reaches the same observer callback that
     * LYTRoomTopicProcessor uses.
     */
    public void dissolutionChatRoom(LYTMBaseBean bean) {
        if (lytmqttObserver != null)
            lytmqttObserver.dissolutionChatRoom(bean);
    }

    @Override
    public void onCreateGroup(LYTMBaseBean mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onCreateGroup(mBaseBean);
    }

    @Override
    public void onCreateChatRoom(LYTMBaseBean mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onCreateChatRoom(mBaseBean);
    }

    @Override
    public void onSyChatMessage(LYTMessage mBaseBean) {
        // Synced chat messages, synced group notices and read receipts each reach a separate
        // observer callback.
        if (lytmqttObserver != null)
            lytmqttObserver.onSyChatMessage(mBaseBean);
    }
    @Override
    public void onSyGroupNotice(LYTMessage mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onSyGroupNotice(mBaseBean);
    }
    @Override
    public void onReadReceiptMessage(LYTMessage mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.onReadReceiptMessage(mBaseBean);
    }
}
