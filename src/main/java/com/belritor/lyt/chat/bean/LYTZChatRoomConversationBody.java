/*
 * Adds no fields; it keeps the inherited chat type and conversation id under a chat room specific
 * type.
 */
package com.belritor.lyt.chat.bean;

public class LYTZChatRoomConversationBody extends  LYTZConversationBody {
}
