/*
 * Observer-registration and topic-subscription contract. Besides LYTSubject's generic
 * registerObserver, it has separate register methods for chat-room, chat, group, user and comment
 * observers, plus subscribe and unsubscribe calls that take a topic or id string.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.manager.observer.LYTObserver;

/**
 * 一共有两个 MQTT
 * 一个是与 Broker 通信的，一个是与 MQTT send，handel 通信的
 */
public interface LYTMQTTSubject extends LYTSubject {
    void registerChatRoomObserver(LYTObserver observer);
    void registerChatObserver(LYTObserver observer);
    void registerGroupObserver(LYTObserver observer);
    void registerUserObserver(LYTObserver observer);
    void registerCommentObserver(LYTObserver observer);
    void subscribeCustomTopic(String topic);
    void senReadSignal(String messageId);
    void subscribeRoom(String roomid);
    void subscribeGroup(String group);
    void subscribeComment(String topic);
    void subscribeTokenTopic(String rootTopic);
    void unSubscribeCustomTopic(String topic);
    void unSubscribeRoomAndGroup(String groupId);
    void unSubscribeComment(String topic);
}
