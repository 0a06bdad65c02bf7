package com.dortevo.sdk.util;

import android.content.Context;

import com.dortevo.sdk.ChatMessageEvent;
import com.dortevo.sdk.compts.ChatService;
import com.dortevo.sdk.db.MessageDao;
import com.dortevo.sdk.model.ChatMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.UUID;

/**
 * Builds the visitor's outgoing messages: each is stored and handed to ChatService to send, and
 * returned in the sending state (1) for the list; null when no session is open to send to.
 */
public final class ChatMessageFactory {

    public static ChatMessage createTextMessage(Context context, String wds) {
        return send(context, 0, wds, null, null);
    }

    /** wds is the voice length in seconds for itp 3; count is how many files were picked at once. */
    public static ChatMessage createFileMessage(Context context, int itp, String wds, String localFile, String src, int curcs, int count) {
        return send(context, itp, wds, localFile, src);
    }

    /** The visitor's evaluation, answering the invitation chatId; the caller shows it. */
    public static ChatMessage createEvaluateMessage(Context context, int status, String chatId) {
        return send(context, 5, String.valueOf(status), null, null);
    }

    /** An evaluation given while ending the session; it goes to the chat list by ChatMessageEvent. */
    public static ChatMessage createTypedMessage(Context context, int comment, String src) {
        ChatMessage message = send(context, 5, String.valueOf(comment), null, src);
        EventBus.getDefault().post(new ChatMessageEvent(message));
        return message;
    }

    private static ChatMessage send(Context context, int itp, String wds, String localFile, String src) {
        if (!SdkConfig.hasSessionId()) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.setMsgId(UUID.randomUUID().toString());
        message.setItp(itp);
        message.setWds(wds);
        message.setLocalFile(localFile);
        message.setSrc(src);
        message.setSendState(1);
        message.setSessionId(SdkConfig.getSessionId());
        message.setTopicId(SdkConfig.getCurrentSession().getTopicId());
        message.setLocalCreateTime(new Date());
        MessageDao.saveMessage(context, message);
        ChatService.sendMessage(context, message);
        return message;
    }
}
