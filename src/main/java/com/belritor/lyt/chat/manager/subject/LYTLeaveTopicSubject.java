/*
 * Broad callback contract that extends LYTTopicSubject directly rather than
 * LYTMessageTopicSubject, so it declares its own onCMDMessage next to its chat-room, group,
 * receipt and user-state callbacks. Many signatures repeat those in the group, room and simple
 * topic subjects, so a class implementing this and one of those satisfies each shared signature
 * with a single method. Payloads come in four kinds: LYTMBaseBean for membership and mode events,
 * LYTBaseBean for join and user state, LYTMessage for messages and notices, and LYTReceiptMessage
 * for receipts.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;

public interface LYTLeaveTopicSubject extends LYTTopicSubject {

    void addMemberToChatRoom(LYTMBaseBean s);

    void addMemberToGroup(LYTMBaseBean s);
    void deleteMemberToChatRoom(LYTMBaseBean s);
    void deleteMemberToGroup(LYTMBaseBean s);
    void dissolutionChatRoom(LYTMBaseBean s);
    void dissolutionGroup(LYTMBaseBean s);
    void onMassAidesMessage(LYTMessage message);
    void onReadReceiptMessage(LYTMessage s);
    /**
     * Same signature as onCMDMessage in LYTMessageTopicSubject, which this interface does not
     * extend.
     */
    void onCMDMessage(String type, LYTMessage s);

    void onCreateChatRoom(LYTMBaseBean s);
    void onCreateGroup(LYTMBaseBean s);
    void onDeleteGroupNotice(LYTMessage s);
    void onDeleteMessageInBurn(LYTMBaseBean s);
    void onFileReceipMessage(LYTMessage message);
    void onGroupChatModeBurn(LYTMBaseBean s);
    void onGroupChatModeNorml(LYTMBaseBean s);
    void onGroupNotice(LYTMessage s);
    void onGroupOwnerOver(LYTMBaseBean s);
    void onJoinChatRoom(LYTBaseBean s);
    void onJoinHandleChatRoom(LYTBaseBean s);
    void onLawyerGiftMessage(LYTMessage message);
    void onLawyerOrderMessage(LYTMessage message);
    void onLawyerSystemMessage(LYTMessage message);
    void onLeaveFromChatRoom(LYTMBaseBean s);
    void onLeaveFromGroup(LYTMBaseBean s);
    void onMessageReceipe(LYTReceiptMessage receipt);
    void onReceiveTypeMessage(LYTMBaseBean s);
    void onRevokeMessage(LYTMessage s);
    void onSimpleChatMessage(LYTMessage s);
    void onSyChatMessage(LYTMessage s);
    void onSyGroupNotice(LYTMessage s);
    void onUpdateChatRoom(LYTMBaseBean s);
    void onUpdaterGroup(LYTMBaseBean s);
    void onUpdaterMemberFromGroup(LYTMBaseBean s);
    void onChatOffLineMessage(LYTMessage message);

    void onUserState(LYTBaseBean s);
}
