/*
 * Chat-room topic callbacks on top of the message-topic subject; membership, dissolution and
 * update events arrive as LYTMBaseBean, and only revocation carries a LYTMessage.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTRoomTopicSubject  extends LYTMessageTopicSubject {

    void addMemberToChatRoom(LYTMBaseBean s);
    void deleteMemberToChatRoom(LYTMBaseBean s);
    void dissolutionChatRoom(LYTMBaseBean s);
    void onLeaveFromChatRoom(LYTMBaseBean s);
    void onRevokeMessage(LYTMessage s);
    void onUpdateChatRoom(LYTMBaseBean s);
}
