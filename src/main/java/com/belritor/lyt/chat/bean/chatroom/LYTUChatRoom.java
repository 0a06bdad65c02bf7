package com.belritor.lyt.chat.bean.chatroom;

/**
 * Room update request: the room fields of LYTCChatRoom, sent to the update endpoint.
 */
public class LYTUChatRoom extends LYTCChatRoom {
}
