/*
 * Declares a broad storage contract keyed mostly by session, group or message id strings, covering
 * message saving, querying, updating and deleting, conversation and group bookkeeping, and group
 * and chat-room event hooks. As a LYTSubject, it also takes observers through registerObserver and
 * removeObserver. Several operations come in overloads that differ only by an extra target id or
 * by argument types, so callers choose the variant by the arguments they pass. Boolean-returning
 * methods report an outcome, while most void methods give the caller nothing to check.
 */
package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.group.LYTAGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTSGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;

import java.util.List;

public interface LYTConversationSubject extends LYTSubject {
    /**
     * Returns a boolean, unlike the void saveConversation overloads below; the type string comes
     * before the message.
     */
    boolean saveLYTMessage(String conversationType, LYTMessage message);
    void saveConversation(LYTMessage message);
    /**
     * Adds an explicit target id string; a call with only a LYTMessage resolves to the
     * one-argument overload above.
     */
    void saveConversation(LYTMessage message, String targetId);
    /**
     * The long index is looked up by a type string, not by a session id.
     */
    long getChatIndex(String type);
    void putMessage(LYTMessage message);
    /**
     * Both localMessage overloads take session id, page count, page size and a trailing boolean;
     * the next one inserts an int message type before that boolean.
     */
    List<LYTMessage> localMessage(String sessionId, int pageCount, int pagerSize,boolean type);
    List<LYTMessage> localMessage(String sessionId, int pageCount, int pagerSize,int messageType,boolean type);
    void updateVoiceReadState(String ratainId, String sessionId,int voiceReadState);
    /**
     * The boolean delete forms take either a message or a message id plus session id. The void
     * forms add a target id, and the two-String void form matches deleteMesaageByMessgeId's
     * parameters, so only the method name tells them apart.
     */
    boolean deleteMesaageByLYTMessage(LYTMessage message);
    boolean updateSyLYTMessage(LYTMessage message);
    boolean deleteMesaageByMessgeId(String messgeId, String sessionId);
    void deleteMesaageByLYTMessage(LYTMessage message, String targetId);
    void deleteMesaageByLYTMessage(String messageId, String targetId);
    void transferMessage(String sessionId, String messageid);
    void updateGroupInfo(LYTUGroup groupInfo);
    void updateGroupOwner(String groupId, String ownerId);
    List<LYTGroupMemberInfo> localGroupMembersByGroupId(String groupId);
    /**
     * One overload takes a single LYTGroupMemberInfo, the other a list of id strings; both take
     * the same group role type string.
     */
    void addMembersToGroup(LYTGroupMemberInfo info, String groupRoleType);
    void addMembersToGroup(List<String> infos,  String groupRoleType);
    void deleteMemberToGroup(String groupId, String memberId);
    void deleteGroupConversation(String groupId);
    void uploadIcon(String targetId);
    List<LYTMessage> retrievalFile(String sessionId, String param, int type);
    void updateFileMessageByMessageId(String messageId, LYTMessage message);
    void updateMemberToGroup(LYTUMember memberInfo);
    void updateConverstaionDisturb(String sessionId, int disturb);
    void updateConverstaionOrder(int oper, String sessionId, int order);
    void deleEphemeralityMessageByChatIndex(String sessionId, long chatIndex);
    void saveFileLocalPath(String messageId, String targetId, String path);
    boolean saveGroupConversation(String groupConvetsion);
    boolean saveGroupInfo(LYTGroupInfo info);
    void saveSimpleUserInfo(LYTUserInfo info, String id);
    void updateUserInfo(String infoID, LYTUserInfo info);
    List<LYTMessage> retrievalMessage(String sessionId, String param);
    void setGroupEphemerality(String targetId, int type, String endMessageOprl);
    LYTGroupInfo getGroupInfo(String targetId);
    void updateAtState(String atMessageID, String sessionId, int atshowType);
    List<LYTMessage> getATMessageByATState(String sessionId, int atboolean);
    /**
     * Both counts are longs looked up by session id, and resetMessageCountById below takes the
     * same key.
     */
    long getMessageUnreadCount(String sessionId);
    long getMessageCountByConversationId(String sessionId);
    void resetMessageCountById(String sessionId);
    String getGroupOwnerByGroupId(String targetId);
    void deletaGropNotice(String groupId, String notificationId, String fromId);
    void saveGroupNotice(LYTMessage message);
    void modifyGroupSet(LYTSGroup groupSet);
    void onCreateGroup(LYTGroupInfo info);
    void onUpdateGropup(LYTUGroup info);
    void onAddMember(LYTAGroup info);
    void onDeleMember(LYTAGroup info);
    void onLeaveGropup(LYTLGroup info);
    void onUpdateGroupOwner(String groupId, String ownerId);
    void updateReadMessageSecretTimer(String sessionId, String messageId, long time, int isRead);
    void updateReadStateGropNotice(String groupId, String noticeId);
    /**
     * Overloaded further down with a LYTReceiptMessage and an int receipt type; this form takes a
     * full LYTMessage.
     */
    void onUpdateMessageByReceipe(String messageId, LYTMessage message);
    void onUpdateGropupMember(LYTUMember info);
    void onDeleteGroup(String groupId);
    /**
     * Returns an int, while clearMessage below returns nothing for the same session id argument.
     */
    int clearDeletableSecret(String sessionId);
    void clearMessage(String sessionId);
    /**
     * The numbered variant returns a boolean and the plain one returns nothing; both take only a
     * session id.
     */
    boolean clearEphemeralityMessage2(String sessionId);
    void clearEphemeralityMessage(String sessionId);
    /**
     * Both table-creation methods take just a session id string.
     */
    void createTableGroupMember(String sessionId);
    void onCreateChatRoom(LYTCChatRoom info);
    void onDeleteChatRoom(LYTCChatRoom info);
    void onDeleteMemberChatRoom(String targetId, List<LYTChatMember> info);
    boolean saveSystemMessage(String sessionId, LYTMessage message);
    void createTable(String sessionId);
    LYTMessage getLYTMessageMaxIndexById(String sessionId);
    void onUpdateMessageByReceipe(String noticeId, LYTReceiptMessage message, int receiptType);
    int getReadModel(String sessionId);
    boolean deleteConversation(String conversationID);
    LYTMessage getMessageByMessageId(String sessionId, String messageId);
    LYTMessage getVideoMessage(String messageId);
    void updateVideoStateByVideoId(String messageId, String state, int videoState);
    List<LYTMessage> queryTransferMessage();
    int getSuccess(String sessionId, String messageId);
    List<LYTGroupInfo> localAllGroupList();
}
