/*
 * Callbacks for chat rooms being added or deleted and members joining or leaving; room events
 * carry an LYTCChatRoom, member events a room id and list.
 */
package com.belritor.lyt.chat.listener;

import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;

import java.util.List;

public interface LYTChatRoomListener {

    void onAddChatRoom(LYTCChatRoom chatRoom);

    void onAddMembersToChatRoom(String roomId, List<LYTChatMember> members);

    void onDeleteChatRoom(LYTCChatRoom chatRoom);

    void onDeleteMemberChatRoom(String roomId, List<LYTChatMember> members);
}
