/*
 * Wraps a pushed chat entry as a ChatMessage; only code in this package can create it.
 */
package com.dortevo.sdk.model.socket;

import com.dortevo.sdk.model.ChatMessage;

public class PushChatRsp extends ChatServerMsg {
    private final ChatMessage content;

    PushChatRsp(ChatMessage content) {
        this.content = content;
    }

    public ChatMessage getContent() { return content; }
}
