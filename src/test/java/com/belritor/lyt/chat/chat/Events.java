package com.belritor.lyt.chat.chat;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.listener.LYTMessageListener;
import com.belritor.lyt.chat.listener.LYTReadModelListener;
import com.belritor.lyt.chat.manager.listener.LYTCommentListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what the SDK hands its app listeners, as "kind detail" events ("changed 2", "revoke 1",
 * "cmd topic", "open id") each with its message, and builds outgoing messages the way an app does.
 */
public class Events implements LYTMessageListener, LYTReadModelListener, LYTCommentListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final List<LYTMessage> messages = new CopyOnWriteArrayList<>();

    /** A recorder on the current client's chat manager (messages and read mode) and comment manager. */
    public static Events listen() {
        Events events = new Events();
        LYTClient.get().getChatManager().addMessageListener(events);
        LYTClient.get().getChatManager().addReadModelListener(events);
        LYTClient.get().getLYTCommentManager().addCommentListener(events);
        return events;
    }

    /** A new outgoing message of the body, as LYTMessage's own create methods build one. */
    public static LYTMessage message(LYTZMessageBody body, String to, int chatType) {
        LYTZMessage message = new LYTZMessage();
        message.setMsgId(UUID.randomUUID().toString());
        message.setMsgTime(System.currentTimeMillis());
        message.setOs(3);
        message.setTo(to);
        message.setChatType(chatType);
        message.addBody(body);
        return new LYTMessage(message);
    }

    /** Waits for the event and returns its message (the first one if it happened more than once). */
    public LYTMessage await(String event) {
        await(event, 1);
        return messages.get(events.indexOf(event));
    }

    /** Waits until the event has happened the given number of times. */
    public void await(String event, int times) {
        try {
            ImTestSupport.await(() -> events.stream().filter(event::equals).count() >= times);
        } catch (AssertionError e) {
            throw new AssertionError("no " + event + " in " + events, e);
        }
    }

    private void add(String event, LYTMessage message) {
        messages.add(message);
        events.add(event);
    }

    @Override
    public void onMessageReceived(LYTMessage message) {
        add("received " + LYTMessage.getMessageType(message), message);
    }

    @Override
    public void onChatOffLineMessage(LYTMessage message) {
        add("offline " + LYTMessage.getMessageType(message), message);
    }

    @Override
    public void onSyChatMessage() {
        add("sync", null);
    }

    @Override
    public void onMessageChanged(LYTMessage message, int state) {
        add("changed " + state, message);
    }

    @Override
    public void onReadMessage(LYTMessage message) {
        add("read", message);
    }

    @Override
    public void onRevokeMessage(LYTMessage message, int revokeType, int isRead) {
        add("revoke " + revokeType, message);
    }

    @Override
    public void onMassAidesMessage(LYTMessage message) {
        add("mass", message);
    }

    @Override
    public void onCmdMessageReceived(String action, LYTMessage message) {
        add("cmd " + action, message);
    }

    @Override
    public void onCommentMessage(LYTMessage message) {
        add("comment", message);
    }

    @Override
    public void clearEphemeralityMessage(String id) {
        add("clear " + id, null);
    }

    @Override
    public void openEphemerality(String id) {
        add("open " + id, null);
    }

    @Override
    public void closeEphemerality(String id) {
        add("close " + id, null);
    }
}
