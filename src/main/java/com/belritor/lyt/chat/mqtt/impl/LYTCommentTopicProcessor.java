/*
 * Receives payloads on the comment topic and passes each one, with this processor as the target,
 * to the inherited getCommentMessage. onCommentMessage then forwards comment messages to at most
 * one registered LYTMQTTObserver. Subscription and publish results are ignored.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTCommentTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

public class LYTCommentTopicProcessor extends LYTTopicProcessor implements LYTCommentTopicSubject {

    public LYTCommentTopicProcessor(String topic) {
        super(topic);
    }

    private LYTMQTTObserver lytmqttObserver;

    @Override
    public void registerObserver(LYTObserver obj) {
        // Observers of other types are ignored, and a later registration replaces the earlier one.
        if (obj instanceof LYTMQTTObserver) {
            lytmqttObserver = (LYTMQTTObserver) obj;
        }
    }

    @Override
    public void removeObserver(LYTObserver obj) {
        // Clears the observer whatever argument is passed.
        lytmqttObserver = null;
    }

    @Override
    public void onCommentMessage(LYTMessage message) {
        // Without a registered observer the message is dropped.
        if (lytmqttObserver != null) {
            lytmqttObserver.onCommentMessage(message);
        }
    }

    @Override
    public void onReceiveMessage(String payload) {
        // Parsing is called directly on the calling thread, unlike the group, custom and leave
        // processors, which submit it through LYTClient.get().execute.
        getCommentMessage(payload, this);
    }

    @Override
    public void onPublishMessage(MqttMessageReq req, Throwable e) {

    }



    @Override
    public void onSubscribe(Throwable e) {

    }

    @Override
    public void onUnsubscribe(Throwable e) {

    }
}
