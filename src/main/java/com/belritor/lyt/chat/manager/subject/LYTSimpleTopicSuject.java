/*
 * Message-topic subject adding create, join, receipt, revoke and sync callbacks. Create events
 * take LYTMBaseBean, join events take the plainer LYTBaseBean, and the rest take LYTMessage.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;

public interface LYTSimpleTopicSuject extends LYTMessageTopicSubject {
    void onCreateChatRoom(LYTMBaseBean s);
    void onCreateGroup(LYTMBaseBean s);
    void onJoinChatRoom(LYTBaseBean s);
    void onJoinHandleChatRoom(LYTBaseBean s);
    void onReadReceiptMessage(LYTMessage s);
    void onRevokeMessage(LYTMessage s);
    void onSyChatMessage(LYTMessage s);
    void onSyGroupNotice(LYTMessage s);
}
