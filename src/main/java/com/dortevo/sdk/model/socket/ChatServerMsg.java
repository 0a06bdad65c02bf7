package com.dortevo.sdk.model.socket;

import com.alibaba.fastjson.JSONObject;
import com.dortevo.sdk.model.ChatMessage;

import java.io.Serializable;

/**
 * A message pushed by the server, typed by its "methodName". The payload is read from the
 * "content" object, which may be the message object itself.
 */
public class ChatServerMsg implements Serializable {
    protected String methodName;

    /**
     * Returns null for a method name this SDK does not handle. text is the message as received,
     * kept for logging.
     */
    public static ChatServerMsg getFactory(JSONObject json, String text) {
        String method = json.getString("methodName");
        JSONObject content = json.getJSONObject("content");
        if (content == null) {
            content = json;
        }
        ChatServerMsg msg;
        if ("pushChat".equals(method)) {
            msg = new PushChatRsp(content.toJavaObject(ChatMessage.class));
        } else if ("pushAcceptInfo".equals(method)) {
            msg = new PushAcceptInfoRsp(content.toJavaObject(ChatMessage.class));
        } else if ("pushWaitingInfo".equals(method)) {
            msg = new PushWaitingInfoRsp(content.toJavaObject(PushWaitingInfoRsp.WaitingInfo.class));
        } else if ("pushVisitorInfo".equals(method)) {
            msg = new PushVisitorInfoRsp();
        } else {
            return null;
        }
        msg.methodName = method;
        return msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + methodName + "}";
    }
}
