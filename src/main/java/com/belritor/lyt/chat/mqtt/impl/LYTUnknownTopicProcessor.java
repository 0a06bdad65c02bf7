/*
 * Processor for a sending topic, built on LYTSendTopicProcessor, whose constructors take the topic
 * and optionally a QoS level. Incoming content is ignored, and a publish callback prints the stack
 * trace of the Throwable it is given.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTSendTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：执行结果
 */
public class LYTUnknownTopicProcessor extends LYTSendTopicProcessor implements LYTTopicSubject {

    private LYTMQTTObserver lytmqttObserver;

    public LYTUnknownTopicProcessor(String topic) {
        super(topic);
    }

    /**
     * Passes qos through to LYTSendTopicProcessor, while the one-argument constructor leaves QoS
     * to that superclass.
     */
    public LYTUnknownTopicProcessor(String topic, int qos) {
        super(topic, qos);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Only an LYTMQTTObserver is kept, and other observer types are ignored.
        if (observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {

    }

    @Override
    public void onReceiveMessage(String content) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq mqttMessageReq, Throwable e) {
        e.printStackTrace();
    }
}
