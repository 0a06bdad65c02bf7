/*
 * Keeps one topic in the LYTTopicProcessor base class, and each of the four callbacks (publish
 * result, subscribe, unsubscribe and received content) does nothing.
 */
package com.belritor.lyt.chat.mqtt.processor;

import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

public class GeneralTopicProcessor extends LYTTopicProcessor {

	public GeneralTopicProcessor(String topic) {
		super(topic);
	}

	@Override
	public void onPublishMessage(MqttMessageReq req, Throwable throwable) {

	}

	@Override
	public void onSubscribe(Throwable throwable) {

	}

	@Override
	public void onUnsubscribe(Throwable throwable) {

	}

	@Override
	public void onReceiveMessage(String content) {

	}

}
