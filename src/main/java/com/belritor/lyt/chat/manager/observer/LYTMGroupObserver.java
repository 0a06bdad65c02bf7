/*
 * Group event observer. Mode switches, group and member updates, dissolution, owner change,
 * burn-mode deletion and leaving each take an LYTMBaseBean. The three notice callbacks take an
 * LYTMessage instead. All thirteen methods appear with identical signatures in LYTMQTTObserver, so
 * one class implementing that interface also satisfies this one.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTMGroupObserver extends LYTObserver {

    void onGroupChatModeNorml(LYTMBaseBean lytMBaseBean);

    void onGroupChatModeBurn(LYTMBaseBean lytMBaseBean);

    void onUpdaterGroup(LYTMBaseBean lytMBaseBean);

    void addMemberToGroup(LYTMBaseBean lytMBaseBean);

    void onUpdaterMemberFromGroup(LYTMBaseBean lytMBaseBean);

    void dissolutionGroup(LYTMBaseBean lytMBaseBean);

    void deleteMemberToGroup(LYTMBaseBean lytMBaseBean);

    void onGroupOwnerOver(LYTMBaseBean lytMBaseBean);

    void onDeleteMessageInBurn(LYTMBaseBean lytMBaseBean);

    void onLeaveFromGroup(LYTMBaseBean lytMBaseBean);


    void onSyGroupNotice(LYTMessage message);

    void onGroupNotice(LYTMessage message);

    void onDeleteGroupNotice(LYTMessage message);
}
