/*
 * Wraps one Paho MqttAsyncClient and forwards connect, subscribe, unsubscribe, publish,
 * disconnect, and the callback and buffer settings to it unchanged, returning Paho's tokens. The
 * client runs in the calling process. Construction fails at once: a checked MqttException becomes
 * an IllegalArgumentException.
 */
package com.belritor.lyt.chat.mqtt.service;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The MQTT client, run in-process on Paho's MqttAsyncClient.
 */
public class LYTMqttAndroidClient {

    private final MqttAsyncClient client;

    public LYTMqttAndroidClient(Context context, String serverUri, String clientId, MqttClientPersistence persistence) {
        try {
            // The checked MqttException that the Paho constructor declares is rewrapped as
            // IllegalArgumentException, so callers need no try block.
            client = new MqttAsyncClient(serverUri, clientId, persistence);
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setCallback(MqttCallback callback) {
        // Set the callback before connect, so no message arrival or connection-loss event is
        // missed.
        client.setCallback(callback);
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        // These options govern publishes made while disconnected; Paho buffers only when the
        // options enable buffering.
        client.setBufferOpts(bufferOpts);
    }

    public IMqttToken connect(MqttConnectOptions options) throws MqttException {
        return client.connect(options);
    }

    /**
     * topics and qos are parallel arrays, one QoS per topic, and Paho requires them to be the same
     * length.
     */
    public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.subscribe(topics, qos, userContext, callback);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.subscribe(topic, qos, userContext, callback);
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.unsubscribe(topic, userContext, callback);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext, IMqttActionListener callback) throws MqttException {
        // The delivery token completes once the message is delivered at its QoS; userContext is
        // handed back to the callback unchanged.
        return client.publish(topic, message, userContext, callback);
    }

    public IMqttToken disconnect() throws MqttException {
        // Paho's no-argument disconnect waits up to its default quiesce time for in-flight work
        // before closing.
        return client.disconnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Nothing is bound to a service here, so there is nothing to release.
     */
    public void unregisterResources() {
    }
}
