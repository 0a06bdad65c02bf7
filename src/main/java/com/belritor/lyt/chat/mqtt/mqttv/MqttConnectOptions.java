package com.belritor.lyt.chat.mqtt.mqttv;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {

  private IMqttNetworkListener networkListener;

  public void setIMqttNetworkListener(IMqttNetworkListener listener) {
    networkListener = listener;
  }
}
