/*
 * Declares queryLocalsession, returning an LYTZConversationManager, and a no-argument
 * onLoadGroupSuccess.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.manager.LYTZConversationManager;

public interface LYTConversationFunction {

    LYTZConversationManager queryLocalsession();

    void onLoadGroupSuccess();
}
