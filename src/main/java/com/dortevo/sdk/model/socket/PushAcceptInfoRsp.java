package com.dortevo.sdk.model.socket;

import com.dortevo.sdk.model.ChatMessage;

/**
 * The session's acceptance state; state 4 means it waits for an agent.
 */
public class PushAcceptInfoRsp extends ChatServerMsg {
    private final ChatMessage content;

    PushAcceptInfoRsp(ChatMessage content) {
        this.content = content;
    }

    public ChatMessage getContent() { return content; }
}
