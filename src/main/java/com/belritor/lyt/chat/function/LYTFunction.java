/*
 * Extended by the chat-room, MQTT, user and ZGroup function interfaces; its one method takes an
 * LYTListener.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

public interface LYTFunction {

    void subListener(LYTListener listener);
}
