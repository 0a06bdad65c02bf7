/*
 * Wraps an LYTZMessage and adds two local-only fields, send state and a resend flag. The static
 * factories build outgoing messages with a fresh random id, the current time and a typed body.
 * getMessage goes the other way: it turns a type code and its wire text back into the matching
 * body subclass. Most accessors forward to the wrapped LYTZMessage, so two LYTMessage objects that
 * wrap the same LYTZMessage share every wire field.
 */
package com.belritor.lyt.chat.bean.msg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.UUID;

/**
 * A chat message: the wire fields in an LYTZMessage plus the local send state. Chat types and
 * send states are stored and sent as enum ordinals.
 */
public class LYTMessage {

    /**
     * One Gson instance is reused for every parse in getMessage. A Gson instance keeps no per-call
     * state, so it can be shared across calls and threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Sent as slot 0 of the payload and stored in the chatType column.
     */
    public enum ChatType {
        /**
         * The order here is part of the data: getChatType indexes values() with the stored int, so
         * Chat=0, GroupChat=1, ChatRoom=2 and COMMENT=3. Inserting or reordering constants would
         * change the meaning of values that are already stored.
         */
        Chat, GroupChat, ChatRoom, COMMENT
    }

    /**
     * Same ordinals as LYTChatManager.SendState.
     */
    public enum State {
        /**
         * The ordinals run from CREATE=0 to FAIL=3. sendState starts at 0, so a new wrapper reads
         * as CREATE.
         */
        CREATE, INPROGRESS, SENDSUCCESS, FAIL
    }

    /**
     * getName() is the message's wire type code.
     */
    public enum Type {
        TXT("1001"), IMAGE("1002"), VOICE("1003"), MULTI_VIDEO("1004"), FILE("1005"), AT("1006"),
        FILE_RECIPT("1010"), READ_RECEIPT("1011"), MASSAIDES("1012"), REVOKE("1014"),
        /**
         * 2591 to 2593 also match the 259[1-3] pattern in getMessage, which gives these types an
         * empty base body.
         */
        READMODELABNOMAL("2591"), READMODELCLEAR("2592"), READMODELNOMAL("2593");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final LYTZMessage lytObject;
    /**
     * These two fields live only in this wrapper and are never copied into lytObject. A new
     * wrapper starts with sendState 0 and resend false.
     */
    private int sendState;
    private boolean resend;

    public LYTMessage(LYTZMessage lytObject) {
        this.lytObject = lytObject;
    }

    /**
     * Sets os to 3 on every message built here. chatType is left at 0, which getChatType reads as
     * Chat, unless the caller sets it afterwards, as createReadModelMessage does.
     */
    private static LYTMessage create(LYTZMessageBody body, String to) {
        LYTZMessage message = new LYTZMessage();
        message.setMsgId(UUID.randomUUID().toString());
        message.setMsgTime(System.currentTimeMillis());
        message.setOs(3);
        message.setTo(to);
        message.addBody(body);
        return new LYTMessage(message);
    }

    public static LYTMessage createReadModelMessage(String type, int chatType, String sessionId) {
        // The body is a bare base body that holds only the type code, for example READMODELCLEAR's
        // "2592", with no other content.
        LYTMessage message = create(new LYTZMessageBody(type), sessionId);
        message.setChatType(chatType);
        return message;
    }

    public static LYTMessage createReadReceiptMessage(String msgId, long chatIndex, String to) {
        return create(new LYTZReadMessageBody(msgId, chatIndex), to);
    }

    public static LYTMessage createRevokeSendMessage(String msgId, String to) {
        return create(new LYTZRevokeMessageBody(msgId), to);
    }

    public static LYTMessage createTxtSendMessage(String text, String to) {
        return create(new LYTZTextMessageBody(text), to);
    }

    /**
     * Delegates to getMessage unchanged, so comment bodies are parsed by the same type-code rules.
     */
    public static LYTZMessageBody getCommentMessage(String type, String body) {
        return getMessage(type, body);
    }

    /**
     * Rebuilds a body from its wire form (slot 11): the plain text for text, file-receipt,
     * mass-aide and unknown types, the JSON list of @ entries for AT, the JSON of the body
     * otherwise.
     */
    public static LYTZMessageBody getMessage(String type, String body) {
        LYTZMessageBody messageBody;
        // Each check calls equals on the constant's code, so a null type matches none of them and
        // falls through to the text fallback.
        if (Type.IMAGE.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZImageMessageBody.class);
        } else if (Type.VOICE.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZVoiceMessageBody.class);
        } else if (Type.FILE.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZNormalFileMessageBody.class);
        } else if (Type.MULTI_VIDEO.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZVideoMessageBody.class);
        } else if (Type.READ_RECEIPT.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZReadMessageBody.class);
        } else if (Type.REVOKE.getName().equals(type)) {
            messageBody = GSON.fromJson(body, LYTZRevokeMessageBody.class);
        } else if (Type.AT.getName().equals(type)) {
            // The TypeToken keeps the List element type at runtime. Without it Gson would build
            // generic maps instead of LYTATMessageInfo objects.
            List<LYTATMessageInfo> infos = GSON.fromJson(body, new TypeToken<List<LYTATMessageInfo>>() {
            }.getType());
            messageBody = new LYTZATMessageBody(infos);
        } else if (Type.FILE_RECIPT.getName().equals(type)) {
            messageBody = new LYTZFileReceiptMessageBody(body);
        } else if (Type.MASSAIDES.getName().equals(type)) {
            messageBody = new LYTZMassAidesMessageBody(body);
        } else if (type != null && type.matches("258[0-3]")) {
            messageBody = GSON.fromJson(body, LYTZNotificationBody.class);
        } else if (type != null && type.matches("259[1-3]")) {
            messageBody = new LYTZMessageBody();
        } else {
            // Any other code ends here, for example "1998" or "1001". The constructor tags the
            // body "1001", and setMessageType below then replaces that tag with the actual code.
            messageBody = new LYTZTextMessageBody(body);
        }
        // Gson returns null when body is null or empty, so an image with no body text still yields
        // a non-null base body. The AT branch never reaches this point with null, because it wraps
        // a possibly null list.
        if (messageBody == null) {
            messageBody = new LYTZMessageBody();
        }
        // Overwrites the code set by each constructor with the caller's code, so the body always
        // reports the code it was parsed under. For example, a null type yields a text body whose
        // type is null.
        messageBody.setMessageType(type);
        return messageBody;
    }

    public static String getMessageType(LYTMessage message) {
        // Throws NullPointerException if no body has been added yet.
        return message.getLytObject().getLytzMessageBody().getMessageType();
    }

    public String conversationId() {
        return lytObject.getConversationId();
    }

    public long getChatIndex() {
        return lytObject.getChatIndex();
    }

    public ChatType getChatType() {
        // Indexes values() by the stored int, so 1 gives GroupChat. Any value outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        return ChatType.values()[lytObject.getChatType()];
    }

    public String getFrom() {
        return lytObject.getFromId();
    }

    public LYTZMessage getLytObject() {
        return lytObject;
    }

    public String getMessageId() {
        return lytObject.getMsgId();
    }

    /**
     * Returns the same msgId as getMessageId.
     */
    public String getMsgId() {
        return lytObject.getMsgId();
    }

    public long getMsgTime() {
        return lytObject.getMsgTime();
    }

    public int getOS() {
        return lytObject.getOs();
    }

    public int getSendState() {
        return sendState;
    }

    public String getTo() {
        return lytObject.getTo();
    }

    public void setChatType(int chatType) {
        lytObject.setChatType(chatType);
    }

    public void setConversationId(String conversationId) {
        lytObject.setConversationId(conversationId);
    }

    public void setFromId(String fromId) {
        lytObject.setFromId(fromId);
    }

    /**
     * The conversation's read model (1 = burn after reading) travels as isDestroy.
     */
    public void setReadModel(int readModel) {
        lytObject.setIsDestroy(readModel);
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    /**
     * Stores any int without checking it, and getSendState returns it as given.
     */
    public void setSendSate(int sendState) {
        this.sendState = sendState;
    }
}
