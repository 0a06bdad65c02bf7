/*
 * Exposes chat-room operations (create, query, update, membership, invitations, receive mode) by
 * forwarding each call to an LYTZChatRoomManager taken from the constructor's function argument.
 * The createChatRoom and updateChatRoom overloads that take separate fields fill in any omitted
 * robot and extension fields (robotFlag 0, empty strings). They build an LYTCChatRoom or
 * LYTUChatRoom bean and pass it to the bean overload, which is the only create or update path that
 * reaches the delegate. Each forwarding method passes the delegate field through
 * LYTPlugins.onAssembly first and returns whatever that call chain returns. Construction also
 * registers the instance as an observer of the given subject.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTUChatRoom;
import com.belritor.lyt.chat.function.LYTChatRoomFunction;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.manager.observer.LYTChatRoomObserver;
import com.belritor.lyt.chat.manager.subject.LYTSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

import java.util.List;

/**
 * IM聊天组相关操作管理
 */
public final class LYTChatRoomManager implements LYTChatRoomFunction,
        LYTChatRoomObserver {
    /**
     * 默认值
     */
    private static final String NORMAL = "";
    /**
     * 会话管理接口
     */
    private LYTZChatRoomManager lytzChatRoomManager;

    /**
     * @param subject  被观察者
     * @param function 接口api
     */
    public LYTChatRoomManager(LYTSubject subject, LYTFunction function) {
        // Registration happens before the delegate field is assigned, so the subject holds this
        // manager while it is still partly set up.
        subject.registerObserver(this);
        // Only an LYTZChatRoomManager is kept as the delegate; any other LYTFunction leaves the
        // field null, and every forwarding method then passes that null to LYTPlugins.onAssembly.
        if (function instanceof LYTZChatRoomManager) {
            this.lytzChatRoomManager = (LYTZChatRoomManager) function;
        }
    }

    /**
     * 创建聊天组
     *
     * @param roomName  聊天组名称
     * @param desc      组简介
     * @param remark    组公约
     * @param memberIds 邀请成员Id列表 （可不传）
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds) {
        // Shortest create overload: robotFlag becomes 0 and robotType empty, and the next overload
        // empties attr1 to attr3, so createChatRoom("team", "d", "r", null) ends as (..., null, 0,
        // "", "", "", "").
        return createChatRoom(roomName, desc, remark, memberIds, 0, NORMAL);
    }

    /**
     * Only the three extension attributes are defaulted here, each to the empty string.
     */
    @Override
    public final LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds, int robotFlag, String robotType) {
        return createChatRoom(roomName, desc, remark, memberIds, robotFlag, robotType, NORMAL, NORMAL, NORMAL);
    }

    /**
     * 创建聊天组
     *
     * @param roomName  聊天组名称
     * @param desc      聊天组简介
     * @param remark    聊天组公约
     * @param memberIds 成员Id
     * @param attr1     扩展属性1
     * @param attr2     扩展属性2
     * @param attr3     扩展属性3
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager createChatRoom(String roomName, String desc, String remark, List<LYTChatMember> memberIds, int robotFlag, String robotType, String attr1, String attr2, String attr3) {
        if (memberIds != null) {
            memberIds.size();
        }
        LYTCChatRoom chatRoom = new LYTCChatRoom();
        // The operator is always the user id from LYTPlugins.getChatConfigPrivate(), not a
        // parameter, so a room is always created on behalf of the configured user.
        chatRoom.setOperateId(LYTPlugins.getChatConfigPrivate().getUserId());
        chatRoom.setRoomName(roomName);
        chatRoom.setDesc(desc);
        chatRoom.setRemark(remark);
        chatRoom.setRobotFlag(robotFlag);
        chatRoom.setRobotType(robotType);
        chatRoom.setAttr1(attr1);
        chatRoom.setAttr2(attr2);
        chatRoom.setAttr3(attr3);
        // The list is stored as given, so a null member list reaches the bean and the delegate as
        // null.
        chatRoom.setMembers(memberIds);
        // Going through the bean overload keeps a single path from every create overload to the
        // delegate.
        return createChatRoom(chatRoom);
    }

    /**
     * 创建聊天组
     *
     * @param chatRoom 创建聊天组指令Bean
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager createChatRoom(LYTBaseBean chatRoom) {
        // Any LYTBaseBean is accepted here, not only an LYTCChatRoom, and it is handed on
        // unchanged.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .createChatRoom(chatRoom);
    }

    /**
     * 查询聊天组信息
     *
     * @param roomId 会话组Id
     * @param getAll 查询方式
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager queryChatRoomInfo(String roomId, int getAll) {
        // getAll selects the query mode and is forwarded without checking its value.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .queryChatRoomInfo(roomId, getAll);
    }

    /**
     * Defaults mirror creation, with robotFlag 0 and an empty string, but here the empty string
     * lands in operateId rather than a robot type.
     */
    @Override
    public final LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark) {
        return updateChatRoom(roomId, roomName, desc, remark, 0, NORMAL);
    }

    @Override
    public final LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId) {
        // Fills attr1 to attr3 with empty strings before the bean is built.
        return updateChatRoom(roomId, roomName, desc, remark, robotFlag, operateId, NORMAL, NORMAL, NORMAL);
    }

    @Override
    public final LYTZChatRoomManager updateChatRoom(String roomId, String roomName, String desc, String remark, int robotFlag, String operateId, String attr1, String attr2, String attr3) {
        // Unlike creation, the operator id comes from the caller and is not read from
        // configuration.
        LYTUChatRoom upload = new LYTUChatRoom();
        upload.setRoomId(roomId);
        upload.setRoomName(roomName);
        upload.setDesc(desc);
        upload.setRemark(remark);
        upload.setRobotFlag(robotFlag);
        upload.setOperateId(operateId);
        upload.setAttr1(attr1);
        upload.setAttr2(attr2);
        upload.setAttr3(attr3);
        // Routed through the bean overload, the only update path that reaches the delegate.
        return updateChatRoom(upload);
    }

    /**
     * 更新聊天组
     *
     * @param upload 更新聊天组指令Bean
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager updateChatRoom(LYTBaseBean upload) {
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .updateChatRoom(upload);
    }

    /**
     * 选择接收消息模式
     *
     * @param roomId      会话组Id
     * @param receiveType 接收类型
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager setReceiveType(String roomId, int receiveType) {
        // The current user id is read from configuration at call time, so callers pass only the
        // room and the receive type.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .setReceiveType(LYTPlugins.getChatConfigPrivate()
                        .getUserId(), roomId, receiveType);
    }

    /**
     * 查询用户对应的聊天组
     *
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager queryChatRoom() {
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .queryChatRoom();
    }

    /**
     * 查询用户对应的本地聊天组
     *
     * @return LYTZChatRoomManager
     */
    public final LYTZChatRoomManager localChatRoomList() {
        // Carries no @Override, unlike the other forwarding methods; it forwards to the delegate's
        // local room list query.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .localChatRoomList();
    }

    /**
     * 解散聊天组
     *
     * @param roomId 会话组Id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager deleteChatRoom(String roomId) {
        // Forwards the room id as given, and the delegate's result is returned to the caller.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .deleteChatRoom(roomId);
    }

    @Override
    public final void dissolutionChatRoom(String roomId) {

    }

    /**
     * 退出聊天组
     *
     * @param roomId 会话组Id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager exitChatRoom(String roomId) {
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .exitChatRoom(roomId);
    }

    /**
     * 添加参与会话成员
     *
     * @param roomId     会话组id
     * @param chatMember 成员Id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager addMembers(String roomId, List<LYTChatMember> chatMember) {
        // The member list is forwarded as given, with no null or empty check here.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .addMembers(roomId, chatMember);
    }

    /**
     * 删除参与会话成员
     *
     * @param roomId     会话组id
     * @param operateId  操作者Id
     * @param chatMember 成员Id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager deleteMembers(String roomId, String operateId, List<LYTChatMember> chatMember) {
        // Here the caller supplies the operator id, unlike creation, which takes it from
        // configuration.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .deleteMembers(roomId, operateId, chatMember);
    }

    /**
     * 查询参与会话成员
     *
     * @param roomId 会话组id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager queryMembersInfo(String roomId) {
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .queryMembersInfo(roomId);
    }

    /**
     * 邀请好友加入会话组
     *
     * @param roomId   会话组id
     * @param inviteId 被邀请好友
     * @param message  邀请信息
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager inviteMember(String roomId, String inviteId, String message) {
        // Room id, invited user id and message are passed to the delegate unchanged.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .inviteMember(roomId, inviteId, message);
    }

    /**
     * 查询会话成员信息
     *
     * @param roomId   会话组id
     * @param memberId 成员Id
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager queryMemberInfo(String roomId, String memberId) {
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .queryMemberInfo(roomId, memberId);
    }

    /**
     * 用户邀请会话处理（接受拒绝）
     *
     * @param handleId       处理者Id
     * @param handleDeriveId 处理信息ID
     * @param roomId         会话组Id
     * @param status         状态
     * @param message        邀请确认信息
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager inviteHandle(String handleId, String handleDeriveId, String roomId, int status, String message) {
        // The Javadoc says status chooses accepting or rejecting; the value is forwarded
        // unchecked.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .inviteHandle(handleId, handleDeriveId, roomId, status, message);
    }

    @Override
    public final LYTZChatRoomManager updateMember(LYTBaseBean bean) {
        // This bean overload is the one updateMember variant that forwards to the delegate.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .updateMember(bean);
    }

    /**
     * @param operateId  操作者Id
     * @param userId     用户Id
     * @param roomId     会话组Id
     */
    @Override
    public final LYTZChatRoomManager updateMember(String operateId, String userId, String roomId, String labelList, String inviteList) {
        return null;
    }

    @Override
    public final LYTZChatRoomManager updateMember(String operateId, String userId, String roomId, String labelList, String inviteList, String attr1, String attr2, String attr3) {
        return null;
    }

    @Override
    public final void subListener(LYTListener subscriberListener) {
    }

    /**
     * 查询单聊天组
     *
     * @return LYTZChatRoomManager
     */
    @Override
    public final LYTZChatRoomManager queryIndividChatRoom() {
        // Takes no room id and forwards directly to the delegate.
        return LYTPlugins.onAssembly(lytzChatRoomManager)
                .queryIndividChatRoom();
    }
}
