package com.dortevo.sdk.model;

public class SendChatResult {

    /**
     * A pushed chat entry, with the fields of a chat message; curcs -1 marks a robot or system
     * message.
     */
    public static class ChatDto extends ChatMessage {
    }
}
