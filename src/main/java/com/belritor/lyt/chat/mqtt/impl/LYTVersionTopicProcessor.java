/*
 * Version-topic processor built on LYTTopicProcessor; it accepts an LYTMQTTObserver on
 * registration and takes no action on received content or on subscribe, unsubscribe and publish
 * results.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：版本
 */
public class LYTVersionTopicProcessor extends LYTTopicProcessor implements LYTTopicSubject {

    /**
     * Set only by registerObserver and replaced by each later LYTMQTTObserver.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTVersionTopicProcessor(String topic) {
        super(topic);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Other observer types leave the field unchanged.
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
    public void onSubscribe(Throwable e) {

    }

    @Override
    public void onUnsubscribe(Throwable e) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq mqttMessageReq, Throwable e) {

    }
}
