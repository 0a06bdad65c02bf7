/*
 * Counterpart of LYTMUserObserver whose methods receive already-extracted values: ids and strings,
 * an int type, LYTMUserInfo, or typed chat room beans. Raw LYTBaseBean or LYTMBaseBean objects do
 * not appear here. Because the parameter types differ, no method here shares a signature with
 * LYTMUserObserver's.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTMUserInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;

public interface LYTUserObserver extends LYTObserver {

    /**
     * 接收类型更新
     *
     * @param receiptId
     */
    void updateReceiveType(String receiptId, int type);

    /**
     * 机构更新消息
     *
     * @param structure
     */
    void updateStructure(String structure);

    /**
     * 信息更新
     *
     * @param type
     * @param info
     */
    void updateUserInfo(String type, LYTMUserInfo info);

    /**
     * 密码更新消息
     *
     * @param sid
     */
    void updatePassword(String sid);

    /**
     * 用户状态更新
     * @param sid
     */
    void userState(String sid, String userReason);
//    强制下线
    void forcingUsersOutOfLine(String sid);
    /**
     * The two join callbacks receive distinct typed beans rather than the LYTBaseBean used in
     * LYTMUserObserver.
     */
    void onJoinHandleChatRoom(LYTJoinHandleChatRoom lytMBaseBean);
    void onJoinChatRoom(LYTJoinChatRoom lytMBaseBean);
    void onCreateChatRoom(LYTCChatRoom chatRoom);
    /**
     * Group creation is delivered as an LYTCChatRoom, the same type onCreateChatRoom receives.
     */
    void onCreateGroup(LYTCChatRoom chatRoom);
}
