/*
 * Declares the chat-room operations: creating, querying, updating, deleting and leaving rooms,
 * adding, removing, inviting and updating members, handling invitations and setting a room's
 * receive type. Every method returns an LYTZChatRoomManager, and through LYTFunction the interface
 * also has subListener, which takes an LYTListener.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;

import java.util.List;

public interface LYTChatRoomFunction extends LYTFunction {

    /**
     * Shortest of four createChatRoom forms; the next two add robotFlag and robotType, then attr1
     * to attr3, and the last takes one LYTBaseBean in place of the separate fields.
     */
    LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds);

    LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds, int robotFlag, String robotType);

    LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds, int robotFlag, String robotType, String attr1, String attr2, String attr3);

    LYTZChatRoomManager createChatRoom(LYTBaseBean chatRoom);

    /**
     * getAll is passed as an int, not a boolean.
     */
    LYTZChatRoomManager queryChatRoomInfo(String roomId, int getAll);

    LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark);

    /**
     * updateChatRoom follows the same pattern as createChatRoom, but this form adds robotFlag with
     * an operateId rather than a robotType.
     */
    LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId);

    LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId, String attr1, String attr2, String attr3);

    LYTZChatRoomManager updateChatRoom(LYTBaseBean upload);

    LYTZChatRoomManager setReceiveType(String roomId, int receiveType);

    LYTZChatRoomManager queryChatRoom();

    LYTZChatRoomManager deleteChatRoom(String roomId);

    LYTZChatRoomManager exitChatRoom(String roomId);

    LYTZChatRoomManager addMembers(String roomId, List<LYTChatMember> chatMember);

    /**
     * Unlike addMembers, removal also takes the operateId of whoever performs it.
     */
    LYTZChatRoomManager deleteMembers(String roomId, String operateId, List<LYTChatMember> chatMember);

    LYTZChatRoomManager queryMembersInfo(String roomId);

    LYTZChatRoomManager inviteMember(String roomId, String inviteId, String message);

    LYTZChatRoomManager queryMemberInfo(String roomId, String memberId);

    LYTZChatRoomManager inviteHandle(String handleId, String handleDeriveId, String roomId, int status, String message);

    LYTZChatRoomManager updateMember(LYTBaseBean bean);

    /**
     * The longer overload adds attr1 to attr3, and the bean overload takes everything in one
     * LYTBaseBean.
     */
    LYTZChatRoomManager updateMember(String operateId, String userId, String roomId, String labelList, String inviteList);

    LYTZChatRoomManager updateMember(String operateId, String userId, String roomId, String labelList, String inviteList, String attr1, String attr2, String attr3);

    LYTZChatRoomManager queryIndividChatRoom();
}
