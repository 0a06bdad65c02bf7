package com.belritor.lyt.chat.manager.subject;

/**
 * 一共有两个 MQTT
 * 一个是与 Broker 通信的，一个是与 MQTT send，handel 通信的
 */
public interface LYTMQTTBrokerSubject extends LYTSubject {
}
