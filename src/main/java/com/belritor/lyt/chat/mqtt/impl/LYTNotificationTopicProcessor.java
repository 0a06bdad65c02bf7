/*
 * Handles the notification topic: each received payload is parsed through LYTClient's execute by
 * the inherited getNoticeMessage, which is given this processor so that parsed structure,
 * user-info and user-state events reach the single registered LYTMQTTObserver. Subscribe,
 * unsubscribe and publish results are not acted on.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTNoticeTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 功能描述：通知 主题
 */
public class LYTNotificationTopicProcessor extends LYTTopicProcessor implements LYTNoticeTopicSubject {

    /**
     * Single observer slot: a later registration replaces the earlier one, and it stays null until
     * an LYTMQTTObserver is registered, which every forwarding method checks.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTNotificationTopicProcessor(String topic) {
        super(topic);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Observers of any other LYTObserver type are ignored and leave the current observer in
        // place.
        if (observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {

    }

    @Override
    public void updateStructure(LYTBaseBean lytBaseBean) {
        // Events that arrive before registration are dropped rather than queued.
        if (lytmqttObserver != null)
            lytmqttObserver.updateStructure(lytBaseBean);
    }

    @Override
    public void updateUserInfo(LYTMBaseBean mBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.updateUserInfo(mBaseBean);
    }

    @Override
    public void userState(LYTBaseBean lytBaseBean) {
        if (lytmqttObserver != null)
            lytmqttObserver.userState(lytBaseBean);
    }

    @Override
    public void onReceiveMessage(String content) {
        // Parsing runs through LYTClient's execute rather than inline, and the anonymous Runnable
        // captures content, so that parameter must stay effectively final.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // The qualified this passes the processor itself, not the anonymous Runnable.
                getNoticeMessage(content,LYTNotificationTopicProcessor.this);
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
