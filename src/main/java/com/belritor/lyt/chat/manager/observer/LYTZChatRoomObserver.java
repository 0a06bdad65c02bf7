/*
 * Empty chat room marker extending LYTObserver; it declares no callbacks.
 */
package com.belritor.lyt.chat.manager.observer;

public interface LYTZChatRoomObserver extends LYTObserver {

}
