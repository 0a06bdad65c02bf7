/*
 * Wraps one ChatMessage as an event, set once at construction.
 */
package com.dortevo.sdk.model.event;

import com.dortevo.sdk.model.ChatMessage;

public class SendResultEvent extends BaseEvent {
    private final ChatMessage message;

    public SendResultEvent(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() { return message; }
}
