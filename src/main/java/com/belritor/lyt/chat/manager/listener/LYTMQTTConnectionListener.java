/*
 * Single-method listener whose connection callback returns a boolean result to whoever invokes it.
 */
package com.belritor.lyt.chat.manager.listener;

public interface LYTMQTTConnectionListener {
    boolean onLYTMQTTConnection();
}
