/*
 * Reports the outcome of publishing on the send topic. onPublishMessage takes the LYTMessage
 * stored as the request's user context and tells the registered LYTMQTTObserver whether sending
 * failed or succeeded. Incoming payloads on this topic are ignored, and removeObserver does
 * nothing.
 */
package com.belritor.lyt.chat.mqtt.impl;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTTopicSubject;
import com.belritor.lyt.chat.mqtt.processor.LYTSendTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

/**
 * 发送消息的Topic
 */

public class LYTMessageSendProcessor extends LYTSendTopicProcessor implements LYTTopicSubject {

    public LYTMessageSendProcessor(String topic) {
        super(topic);
    }

    private LYTMQTTObserver lytmqttObserver;
    private final static String TAG = LYTMessageSendProcessor.class.getSimpleName();

    @Override
    public void registerObserver(LYTObserver obj) {
        if (obj instanceof LYTMQTTObserver) {
            lytmqttObserver = (LYTMQTTObserver) obj;
        }
    }

    @Override
    public void removeObserver(LYTObserver obj) {

    }

    @Override
    public void onReceiveMessage(String payload) {

    }

    @Override
    public void onPublishMessage(MqttMessageReq req, Throwable e) {
        if (req != null) {
            // The request's user context must be an LYTMessage or null; a null context, like a
            // null request, skips the report.
            LYTMessage msg = (LYTMessage) req.getUserContext();
            if (msg != null) {
                // A non-null throwable means failure; null means the publish succeeded. Either
                // way, an observer must already be registered.
                if (e != null) {
                    lytmqttObserver.onSendErrorMesage(msg);
                } else {
                    lytmqttObserver.onSendSuccessMesage(msg);
                }
            }
        }
    }


}
