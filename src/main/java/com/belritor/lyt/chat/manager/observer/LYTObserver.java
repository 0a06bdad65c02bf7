package com.belritor.lyt.chat.manager.observer;

/**
 * 具体 MQTT 连接里面的  监听
 */
public interface LYTObserver {
}
