/*
 * Handles a custom topic. Each incoming payload is parsed by the inherited getCustomMessage inside
 * a task handed to LYTClient.get().execute, and custom messages come back through onCustomMessage
 * to the single registered LYTMQTTObserver. The topic is kept in mTopic as well as passed to the
 * superclass.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTCustomTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 自定义Topic处理
 */

public class LYTCustomTopicProcessor extends LYTTopicProcessor implements LYTCustomTopicSubject {

    public LYTCustomTopicProcessor(String topic) {
        super(topic);
        mTopic = topic;
    }

    private LYTMQTTObserver lytmqttObserver;
    private String mTopic;

    @Override
    public void registerObserver(LYTObserver obj) {
        if (obj instanceof LYTMQTTObserver) {
            // A later registration replaces the earlier observer; other observer types are
            // ignored.
            lytmqttObserver = (LYTMQTTObserver) obj;
        }
    }

    /**
     * Does nothing, so the observer stays registered.
     */
    @Override
    public void removeObserver(LYTObserver obj) {

    }

    @Override
    public void onCustomMessage(String fromId, LYTMessage message) {
        // registerObserver must have supplied an LYTMQTTObserver before any custom message
        // arrives.
        lytmqttObserver.onCustomMessage(fromId, message);
    }

    @Override
    public void onSubscribe(Throwable throwable) {

    }

    @Override
    public void onReceiveMessage(final String payload) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // LYTCustomTopicProcessor.this is needed because a bare this here would be the
                // Runnable; payload is final so that the anonymous class can capture it.
                getCustomMessage(payload, LYTCustomTopicProcessor.this);
            }
        });


    }

    @Override
    public void onUnsubscribe(Throwable e) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq req, Throwable e) {

    }
}
