/*
 * Widest dispatch contract in this package. It inherits the broker connection callbacks and adds
 * send results, incoming messages by kind, account pushes, chat room events and group events. Its
 * method set contains every signature of LYTMUserObserver, LYTMGroupObserver, LYTMChatRoomObserver
 * and LYTMCommetObserver. It also contains most of LYTZChatObserver's, but not its file-response,
 * state or two-argument revoke methods. One implementation of this interface can therefore be used
 * wherever any of the first four is expected.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;

/**
 * MQTT 消息分发监听
 **/
public interface LYTMQTTObserver extends LYTMQTTBrokerObserver {
    /**
     * 消息发送成功   发送消息通知 携带参数
     *
     * @param message
     */
    void onSendSuccessMesage(LYTMessage message);

    /***
     * 消息 发送失败   发送消息通知  - 携带唯一ID
     *
     * @param e
     */
    void onSendErrorMesage(LYTMessage e);

    /**
     * 接收到消息
     */
    void onSimpleChatMessage(LYTMessage message);

    /**
     * 群组 消息
     */
    void onGroupChatMessage(LYTMessage message);
    /**
     * 聊天室 消息
     */
    void onChatRoomChatMessage(LYTMessage message);

    /**
     * 自定义透传消息
     */
    void onCustomMessage(String topic, LYTMessage message);

    /**
     * cmd 透传消息
     */
    void onCMDMessage(String topic, LYTMessage message);

    /**
     * 点评 消息返回
     */
    void onCommentMessage(LYTMessage comment);

    /**
     * 已读 消息返回
     *
     * @param readMessage
     */
    void onReadReceiptMessage(LYTMessage readMessage);

    /**
     * 文件 回执 返回
     *
     * @param fileReceipt
     */
    void onFileReceipMessage(LYTMessage fileReceipt);

    /**
     * 离线消息
     */
    void onChatOffLineMessage(LYTMessage message);

    /**
     * 系统 消息 返回
     *
     * @param message
     */
    void onLawyerSystemMessage(LYTMessage message);

    /**
     * 批量下单
     *
     * @param message
     */
    void onLawyerOrderMessage(LYTMessage message);

    /**
     * 打赏
     * @param message
     */
    void onLawyerGiftMessage(LYTMessage message);

    /**
     * 谈一谈消息 返回
     * @param message
     */
    void onMassAidesMessage(LYTMessage message);

    /**
     * 撤回消息通知
     *
     * @param message
     */
    void onRevokeMessage(LYTMessage message);

    /**
     * 接收类型变更
     */
    void onReceiveTypeMessage(LYTMBaseBean lytMBaseBean);

//    创建 聊天室
    void onCreateChatRoom(LYTMBaseBean lytMBaseBean);
//    更新 机构
    void updateStructure(LYTBaseBean lytBaseBean);
    /**
     * Takes LYTMBaseBean despite the parameter name, while the neighbouring account callbacks take
     * LYTBaseBean; the declared type is what an implementation must match.
     */
    void updateUserInfo(LYTMBaseBean lytBaseBean);
    void updatePassword(LYTBaseBean lytBaseBean);
    void userState(LYTBaseBean lytBaseBean);
//    强制下线
    void forcingUsersOutOfLine(LYTBaseBean lytBaseBean);
    /**
     * The two join callbacks take the broader LYTBaseBean, unlike the chat room callbacks below,
     * which take LYTMBaseBean.
     */
    void onJoinHandleChatRoom(LYTBaseBean lytBaseBean);
    void onJoinChatRoom(LYTBaseBean lytBaseBean);
    /**
     * These five chat room signatures are the ones LYTMChatRoomObserver declares.
     */
    void onLeaveFromChatRoom(LYTMBaseBean lytBaseBean);
    void onUpdateChatRoom(LYTMBaseBean lytBaseBean);
    void dissolutionChatRoom(LYTMBaseBean lytMBaseBean);
    void addMemberToChatRoom(LYTMBaseBean lytMBaseBean);
    void deleteMemberToChatRoom(LYTMBaseBean lytMBaseBean);



//    创建群聊
    void onCreateGroup(LYTMBaseBean lytMBaseBean);
    /**
     * From here to onDeleteGroupNotice the methods match LYTMGroupObserver one for one.
     */
    void onGroupNotice(LYTMessage message);
    void onDeleteMessageInBurn(LYTMBaseBean lytMBaseBean);
    void onGroupChatModeNorml(LYTMBaseBean lytMBaseBean);
    void onGroupChatModeBurn(LYTMBaseBean lytMBaseBean);
    void onUpdaterGroup(LYTMBaseBean lytMBaseBean);
    void addMemberToGroup(LYTMBaseBean lytMBaseBean);
    void onUpdaterMemberFromGroup(LYTMBaseBean lytMBaseBean);
    void dissolutionGroup(LYTMBaseBean lytMBaseBean);
    void deleteMemberToGroup(LYTMBaseBean lytMBaseBean);
    void onGroupOwnerOver(LYTMBaseBean lytMBaseBean);
    void onLeaveFromGroup(LYTMBaseBean lytMBaseBean);


    void onSyGroupNotice(LYTMessage message);

    void onDeleteGroupNotice(LYTMessage message);

    /**
     * Unlike LYTChatObserver's parameterless onSyChatMessage, this one receives the synchronised
     * LYTMessage.
     */
    void onSyChatMessage(LYTMessage message);

    /**
     * The only method here that takes an LYTReceiptMessage rather than a general message or bean.
     */
    void onMessageReceipe(LYTReceiptMessage message);
}
