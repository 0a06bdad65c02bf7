/*
 * Reports the client connection outcome with the same two signatures as LYTMQTTBrokerObserver, but
 * it is not an LYTObserver.
 */
package com.belritor.lyt.chat.manager.listener;

public interface LYTClientConnectionListener {
    void onLYTClientConnectionSuccess();

    void onLYTClientConnectionError(Throwable cause);
}
