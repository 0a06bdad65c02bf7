/*
 * Empty listener interface that declares no callbacks of its own.
 */
package com.belritor.lyt.chat.listener;

public interface LYTConversationListener {
}
