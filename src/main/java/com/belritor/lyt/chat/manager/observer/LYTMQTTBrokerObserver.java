package com.belritor.lyt.chat.manager.observer;

/**
 * 获取 MQTT 地址监听
 */
public interface LYTMQTTBrokerObserver extends LYTObserver{
//    获取 mqtt 接口失败
    void onLYTClientConnectionError(Throwable ex);
    /// 成功 获取mqtt地址
    void onLYTClientConnectionSuccess();
}
