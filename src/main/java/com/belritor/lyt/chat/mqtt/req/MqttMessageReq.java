package com.belritor.lyt.chat.mqtt.req;

/**
 * One publish: the topic, the payload, and what the delivery result is reported with.
 */
public class MqttMessageReq {
    private final String topic;
    private final String content;
    private final Object userContext;

    public MqttMessageReq(String topic, String content) {
        this(topic, content, null);
    }

    public MqttMessageReq(String topic, String content, Object userContext) {
        this.topic = topic;
        this.content = content;
        this.userContext = userContext;
    }

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    public Object getUserContext() {
        return userContext;
    }
}
