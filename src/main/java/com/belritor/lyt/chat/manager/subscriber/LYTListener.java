package com.belritor.lyt.chat.manager.subscriber;

/**
 * Provides a mechanism for receiving push-based notifications.
 */
public interface LYTListener<T> {
}
