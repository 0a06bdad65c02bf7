package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.group.LYTAGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;

import java.util.List;

/**
 * Group events here take typed beans such as LYTUGroup and LYTAGroup, while LYTMGroupObserver's
 * callbacks take LYTMBaseBean. Every method is abstract, so adding one breaks each implementer.
 */
public interface LYTConversationObserver extends LYTObserver {

    /**
     * 修改群
     *
     * @param group
     */
    void onUpdateGropup(LYTUGroup group);

    /**
     * 修改群成员
     *
     * @param member
     */
    void onUpdateGropupMember(LYTUMember member);

    /**
     * 修改群主
     *
     * @param sid     群Id
     * @param newUid  新群主ID
     */
    void onUpdateGroupOwner(String sid, String newUid);

    /**
     * 自己 加入群
     *
     * @param group 群信息
     */
    void onCreateGroup(LYTGroupInfo group);

    /**
     * 添加成员
     *
     * @param group
     */
    void onAddMember(LYTAGroup group);

    /**
     * 删除成员
     *
     * @param group
     */
    void onDeleMember(LYTAGroup group);

    /**
     * 用户退出群
     *
     * @param group
     */
    void onLeaveGropup(LYTLGroup group);

    /**
     * 解散群
     *
     * @param deleteGroupId
     */
    void onDeleteGroup(String deleteGroupId);

    /**
     * 添加群通知
     *
     * @param notification
     */
    void addNotification(String groupId, LYTZMessageBody notification);

    /**
     * 删除群通知
     */
    void deletaGropNotice(String groupId, String notificationId, String fromId);

    /**
     * 同步群通知
     *
     * @param groupId
     * @param notificationId
     */
    void syNotification(String groupId, String notificationId);

    /**
     * 群聊阅后即焚模
     *
     * @param groupId
     * @param isEphemeralityModel
     */
    void onGroupEphemeralityModel(String groupId, int isEphemeralityModel);

    //清理 阅后即焚 消息
    void clearEphemeralityMessage(String id);


    /**
     * Chat room creation and deletion both pass a whole LYTCChatRoom rather than an id.
     */
    void onAddChatRoom(LYTCChatRoom users);

    void onDeleteChatRoom(LYTCChatRoom chatRoom);

    /**
     * The chat room id comes apart from the member list, and one call may add several members.
     */
    void onAddMembersToChatRoom(String chatRoomId, List<LYTChatMember> members);

    /**
     * Removal mirrors addition, with the id plus a list that may hold several members.
     */
    void onDeleteMemberChatRoom(String chatRoomId, List<LYTChatMember> members);

}
