/*
 * Group-topic callback contract built on the message-topic subject, so implementers also receive
 * onCMDMessage and onChatMessage. Membership, ownership and mode events arrive as LYTMBaseBean,
 * while notices and revocations arrive as LYTMessage.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTGroupTopicSubject extends LYTMessageTopicSubject {
    void addMemberToGroup(LYTMBaseBean bean);
    void deleteMemberToGroup(LYTMBaseBean bean);
    void dissolutionGroup(LYTMBaseBean bean);
    void onDeleteGroupNotice(LYTMessage bean);
    void onDeleteMessageInBurn(LYTMBaseBean bean);
    void onGroupChatModeBurn(LYTMBaseBean bean);
    void onGroupChatModeNorml(LYTMBaseBean bean);
    void onGroupNotice(LYTMessage s);
    void onGroupOwnerOver(LYTMBaseBean s);
    void onLeaveFromGroup(LYTMBaseBean s);
    void onUpdaterGroup(LYTMBaseBean s);
    void onUpdaterMemberFromGroup(LYTMBaseBean s);
    void onRevokeMessage(LYTMessage bean);
    void onSyGroupNotice(LYTMessage s);
}
