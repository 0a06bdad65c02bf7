/*
 * Routes traffic on a group topic. onReceiveMessage submits the payload through
 * LYTClient.get().execute to the inherited getGropMessage, which is given this processor as the
 * group subject, and each subject callback forwards to the matching method of the single
 * registered LYTMQTTObserver. Chat messages go to onGroupChatMessage. Notices, membership changes,
 * group updates, dissolution, burn-mode switches, owner transfer and burn deletions go to observer
 * methods of the same name. Only the CMD and revoke callbacks check for a missing observer, so
 * registerObserver must be called with an LYTMQTTObserver before traffic arrives. removeObserver
 * leaves the observer in place.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTGroupTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 群组Topic处理
 */

public class LYTGroupTopicProcessor extends LYTTopicProcessor implements LYTGroupTopicSubject {

    public LYTGroupTopicProcessor(String topic) {
        super(topic);
    }

    private LYTMQTTObserver lytmqttObserver;

    @Override
    public void registerObserver(LYTObserver obj) {
        // Only an LYTMQTTObserver is kept, and a later one replaces the earlier one.
        if (obj instanceof LYTMQTTObserver) {
            lytmqttObserver = (LYTMQTTObserver) obj;
        }
    }

    @Override
    public void removeObserver(LYTObserver obj) {

    }

    @Override
    public void onSubscribe(Throwable e) {

    }

    @Override
    public void onReceiveMessage(final String payload) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // Uses LYTGroupTopicProcessor.this because a bare this would be the Runnable.
                getGropMessage(payload, LYTGroupTopicProcessor.this);
            }
        });
    }

    @Override
    public void onUnsubscribe(Throwable e) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq req, Throwable e) {

    }

    @Override
    public void onChatMessage(LYTMessage message) {
        // A chat message on this topic is reported to the observer as a group chat message.
        lytmqttObserver.onGroupChatMessage(message);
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
    public void onCMDMessage(String fromId, LYTMessage message) {
        // Skipped when no observer is registered, unlike most callbacks in this class.
        if (lytmqttObserver != null) {
            lytmqttObserver.onCMDMessage(fromId, message);
        }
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
    public void onRevokeMessage(LYTMessage message) {
        // Like onCMDMessage, the message is dropped when no observer is registered.
        if (lytmqttObserver != null) {
            lytmqttObserver.onRevokeMessage(message);
        }
    }

    @Override
    public void onDeleteMessageInBurn(LYTMBaseBean bean) {
        lytmqttObserver.onDeleteMessageInBurn(bean);
    }
}
