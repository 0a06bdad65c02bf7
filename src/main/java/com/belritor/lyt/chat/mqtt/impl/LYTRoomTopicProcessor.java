/*
 * Receives chat-room topic messages and parses them on the calling thread through the inherited
 * getRoomMessage, with this processor as the LYTRoomTopicSubject that receives the results. Each
 * room event, such as a member being added or removed, chat, a command, a revoke, a leave, an
 * update or a dissolution, is passed to the one registered LYTMQTTObserver. Only onCMDMessage
 * checks for a missing observer; the other forwarders assume one was registered before any message
 * arrives.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTRoomTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：获取聊天室消息
 */
public class LYTRoomTopicProcessor extends LYTTopicProcessor implements LYTRoomTopicSubject {

    private static final String TAG = LYTRoomTopicProcessor.class.getSimpleName();
    /**
     * Holds the last LYTMQTTObserver registered and is null until then.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTRoomTopicProcessor(String topic) {
        super(topic);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // A non-LYTMQTTObserver is ignored, so the current observer stays in place.
        if (observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {

    }

    @Override
    public void addMemberToChatRoom(LYTMBaseBean mBaseBean) {
        lytmqttObserver.addMemberToChatRoom(mBaseBean);
    }

    @Override
    public void deleteMemberToChatRoom(LYTMBaseBean mBaseBean) {
        lytmqttObserver.deleteMemberToChatRoom(mBaseBean);
    }

    @Override
    public void onCMDMessage(String groupId, LYTMessage lytMessage) {
        // Command messages are forwarded with the groupId unchanged.
        if (lytmqttObserver != null)
            lytmqttObserver.onCMDMessage(groupId, lytMessage);
    }

    @Override
    public void onChatMessage(LYTMessage lytMessage) {
        // Room chat goes to the observer's onChatRoomChatMessage, which keeps it apart from the
        // one-to-one onSimpleChatMessage path.
        lytmqttObserver.onChatRoomChatMessage(lytMessage);
    }

    @Override
    public void onLeaveFromChatRoom(LYTMBaseBean mBaseBean) {
        lytmqttObserver.onLeaveFromChatRoom(mBaseBean);
    }

    @Override
    public void onUpdateChatRoom(LYTMBaseBean mBaseBean) {
        lytmqttObserver.onUpdateChatRoom(mBaseBean);
    }

    @Override
    public void onRevokeMessage(LYTMessage lytMessage) {
        lytmqttObserver.onRevokeMessage(lytMessage);
    }

    @Override
    public void dissolutionChatRoom(LYTMBaseBean mBaseBean) {
        lytmqttObserver.dissolutionChatRoom(mBaseBean);
    }

    @Override
    public void onReceiveMessage(String content) {
        // Unlike the other processors here, this one does not hand work to LYTClient's execute, so
        // parsing blocks the delivering thread.
        getRoomMessage(content, this);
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
}
