/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package com.belritor.lyt.chat.mqtt.mqttv;

public interface IMqttNetworkListener {
}
