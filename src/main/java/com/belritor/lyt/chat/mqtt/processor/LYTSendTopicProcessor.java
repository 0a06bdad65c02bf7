package com.belritor.lyt.chat.mqtt.processor;

/**
 * A topic that is only published to (or a fallback), so it is never subscribed on connect.
 */
public abstract class LYTSendTopicProcessor extends LYTTopicProcessor {

    public LYTSendTopicProcessor(String topic) {
        this(topic, 1);
    }

    public LYTSendTopicProcessor(String topic, int qos) {
        super(topic, qos);
        setNeedRegTopic(false);
    }

    @Override
    public void onSubscribe(Throwable throwable) {
    }

    @Override
    public void onUnsubscribe(Throwable throwable) {
    }
}
