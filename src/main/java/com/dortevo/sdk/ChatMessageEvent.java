package com.dortevo.sdk;

import com.dortevo.sdk.model.ChatMessage;

/**
 * A message the visitor created outside the input bar, for the chat list.
 */
public class ChatMessageEvent {
    public final ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}
