/*
 * Handles the user notification topic: payloads are parsed through LYTClient's execute by the
 * inherited getUserNotification, which is given this processor so that forced-logout and
 * password-change events reach the registered LYTMQTTObserver. It is the only processor here whose
 * removeObserver clears the observer, and after that those events are dropped.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTUserNotificationTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：用户通知
 */
public class LYTUserNotificationTopicProcessor extends LYTTopicProcessor implements LYTUserNotificationTopicSubject {

    /**
     * Null before registration and after removeObserver, and both forwarders check it.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTUserNotificationTopicProcessor(String topic) {
        super(topic);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        if (observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        // Clears the slot whichever observer is passed, even one that was never registered.
        this.lytmqttObserver = null;
    }

    @Override
    public void forcingUsersOutOfLine(LYTBaseBean lytBaseBean) {
        if (lytmqttObserver != null) {
            lytmqttObserver.forcingUsersOutOfLine(lytBaseBean);
        }
    }

    @Override
    public void updatePassword(LYTBaseBean lytBaseBean) {
        if (lytmqttObserver != null) {
            lytmqttObserver.updatePassword(lytBaseBean);
        }
    }

    @Override
    public void onReceiveMessage(String content) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // The qualified this passes the processor, not the anonymous Runnable, as the
                // subject for parsed events.
                getUserNotification(content, LYTUserNotificationTopicProcessor.this);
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
}
