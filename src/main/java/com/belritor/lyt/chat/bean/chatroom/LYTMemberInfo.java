package com.belritor.lyt.chat.bean.chatroom;

/**
 * data of the member-info reply, handed to the caller as it came: the room member.
 */
public class LYTMemberInfo extends LYTChatMember {
}
