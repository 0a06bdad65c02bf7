/*
 * Keeps local chat data (conversations, messages, groups, chat rooms, group notices and simple
 * user info) by passing calls to one DAO of each kind. Most methods join the getSqlName() prefix
 * to a conversation or group id to name that conversation's own table. The conversation-list
 * queries run on the client's executor and return their result to the callback through
 * handler.post, but only after queryLocalsession has set the sqlName field. A single registered
 * LYTConversationObserver is told about group, chat-room, notice and ephemeral-message changes,
 * and lytMessageMap holds sent messages until a receipt for their id arrives.
 */
package com.belritor.lyt.chat.manager;

import android.text.TextUtils;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.group.LYTAGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTSGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.db.LYTChatRoomDao;
import com.belritor.lyt.chat.db.LYTConversationDao;
import com.belritor.lyt.chat.db.LYTGroupDao;
import com.belritor.lyt.chat.db.LYTMessageDao;
import com.belritor.lyt.chat.db.LYTNoticeDao;
import com.belritor.lyt.chat.db.LYTSimpleDao;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.observer.LYTConversationObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Acts as the LYTConversationSubject: one observer is held, and the on* methods forward events to
 * it.
 */
public class LYTZConversationManager extends LYTBaseManager implements LYTConversationSubject {
    /**
     * Stays null until registerObserver gets a LYTConversationObserver. onAddMembersToChatRoom,
     * onDeleteMemberChatRoom, the group notice methods, clearEphemeralityMessage and
     * setGroupEphemerality call it without a null check, so registration must come first.
     */
    private LYTConversationObserver lytConversationObserver;
    private LYTConversationDao lytConversationDao;
    private LYTMessageDao lytMessageDao;
    private LYTGroupDao lytGroupDao;
    private LYTChatRoomDao lytChatRoomDao;
    private LYTNoticeDao lytNoticeDao;
    private LYTSimpleDao lytSimpleDao;
    /**
     * Conversation id set by querySimpleLocalsession and read later by
     * querySimpleConversationInfolistener on the background thread.
     */
    private String sId;
    /**
     * Set only by queryLocalsession. The three list queries and
     * querySimpleConversationInfolistener do nothing while it is null, and no callback is made.
     */
    private String sqlName;
    /**
     * Maps message id to the sent message until a send receipt removes it. It is created on first
     * use by putMessage or getConversation.
     */
    private ConcurrentHashMap<String, LYTMessage> lytMessageMap;


    /**
     * Creates one DAO of each kind here, and every method of this manager shares it.
     */
    public LYTZConversationManager() {
        if (lytConversationDao == null)
            lytConversationDao = new LYTConversationDao();
        if (lytMessageDao == null)
            lytMessageDao = new LYTMessageDao();
        if (lytGroupDao == null)
            lytGroupDao = new LYTGroupDao();
        if (lytChatRoomDao == null)
            lytChatRoomDao = new LYTChatRoomDao();
        if (lytNoticeDao == null)
            lytNoticeDao = new LYTNoticeDao();
        if (lytSimpleDao == null)
            lytSimpleDao = new LYTSimpleDao();
    }

    @Override
    public List<LYTGroupMemberInfo> localGroupMembersByGroupId(String groupId) {
        return lytGroupDao.localGroupMembersByGroupId(getSqlName(), groupId);
    }

    @Override
    public boolean saveGroupInfo(LYTGroupInfo groupInfo) {
        return lytGroupDao.saveGroupInfo(getSqlName(), groupInfo);
    }

    /**********************************************
     * 以下为会话列表操作
     *********************************************************/
    //获取会话列表
    public void querConversationInfolistener(final LYTValueCallBack<List<LYTConversationInfo>> lytValueCallBack) {
        // If sqlName is still null the method returns at once and the callback never fires.
        if (sqlName != null) {
            LYTPlugins.getClient().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the client executor, so the database read stays off the calling
                    // thread.
                    final List<LYTConversationInfo> lytConversationInfos = lytConversationDao.queryLocalsession(getSqlName());
                    //会话列表时间排序（大->小）
                    Collections.sort(lytConversationInfos, new Comparator<LYTConversationInfo>() {
                        @Override
                        public int compare(LYTConversationInfo o1, LYTConversationInfo o2) {
                            // Orders by the last message time, newest first, so every conversation
                            // must have a non-null getLytMessage().
                            return o1.getLytMessage().getMsgTime() > o2.getLytMessage().getMsgTime() ? -1 : o1.getLytMessage().getMsgTime() < o2.getLytMessage().getMsgTime() ? 1 : 0;
                        }
                    });
                    //会话置顶标识排序（大->小）
                    Collections.sort(lytConversationInfos, new Comparator<LYTConversationInfo>() {
                        @Override
                        public int compare(LYTConversationInfo o1, LYTConversationInfo o2) {
                            // Collections.sort is stable, so this isTop pass keeps the earlier
                            // time order inside each isTop value. Example: A(top 1, time 5), B(top
                            // 0, time 9), C(top 1, time 7) becomes B, C, A after the time pass,
                            // then C, A, B after this pass.
                            return o1.getIsTop() > o2.getIsTop() ? -1 : o1.getIsTop() < o2.getIsTop() ? 1 : 0;
                        }
                    });
                    // Hands the sorted list to the callback on the handler's thread rather than
                    // the executor thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lytValueCallBack.onSuccess(lytConversationInfos);
                        }
                    });
                }
            });
        }
    }

    //获取会话列表,不加
    public void querConversationInfolistener2(final LYTValueCallBack<List<LYTConversationInfo>> lytValueCallBack) {
        // Same flow as querConversationInfolistener, but the list keeps the DAO's order because no
        // sort is done.
        if (sqlName != null) {
            LYTPlugins.getClient().execute(new Runnable() {
                @Override
                public void run() {
                    final List<LYTConversationInfo> lytConversationInfos = lytConversationDao.queryLocalsession(getSqlName());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lytValueCallBack.onSuccess(lytConversationInfos);
                        }
                    });
                }
            });
        }
    }

    /**
     * 查询律师会话会话列表: 时间排序
     */
    public void queryLawyerSessionInfolistener(final LYTValueCallBack<List<LYTConversationInfo>> lytValueCallBack) {
        if (sqlName != null) {
            LYTPlugins.getClient().execute(new Runnable() {
                @Override
                public void run() {
                    final List<LYTConversationInfo> lytConversationInfos = lytConversationDao.queryLocalsession(getSqlName());
                    //会话列表时间排序（大->小）
                    Collections.sort(lytConversationInfos, new Comparator<LYTConversationInfo>() {
                        @Override
                        public int compare(LYTConversationInfo o1, LYTConversationInfo o2) {
                            int byTime;
                            // When either side is the conversation addressed to getAppkey() +
                            // getCompanyCode(), the pair compares as equal, so the time pass does
                            // not place it by time. Only the isTop pass after it moves it.
                            if (o1.getTo().equals(getAppkey() + getCompanyCode()) || o2.getTo().equals(getAppkey() + getCompanyCode())) {//律师会话不参与时间排序
                                byTime = 0;
                            } else {
                                byTime = o1.getLytMessage().getMsgTime() > o2.getLytMessage().getMsgTime() ? -1 : o1.getLytMessage().getMsgTime() < o2.getLytMessage().getMsgTime() ? 1 : 0;
                            }
                            return byTime;
                        }
                    });
                    //会话置顶标识排序（大->小）
                    Collections.sort(lytConversationInfos, new Comparator<LYTConversationInfo>() {
                        @Override
                        public int compare(LYTConversationInfo o1, LYTConversationInfo o2) {
                            return o1.getIsTop() > o2.getIsTop() ? -1 : o1.getIsTop() < o2.getIsTop() ? 1 : 0;
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lytValueCallBack.onSuccess(lytConversationInfos);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns this so it can be chained, as in
     * queryLocalsession(name).querConversationInfolistener(cb).
     */
    public LYTZConversationManager queryLocalsession(String sqlName) {
        this.sqlName = sqlName;
        return this;
    }

    public void querySimpleConversationInfolistener(final LYTValueCallBack<LYTConversationInfo> lytValueCallBack) {
        if (sqlName != null) {
            LYTPlugins.getClient().execute(new Runnable() {
                @Override
                public void run() {
                    // Both sqlName and sId must be set. If sId is null, nothing is queried and the
                    // callback is never called.
                    if (sId != null) {
                        final LYTConversationInfo lytConversationInfos = lytConversationDao.querySimpleLocalsession(getSqlName(), sId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lytValueCallBack.onSuccess(lytConversationInfos);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Stores the id for a later querySimpleConversationInfolistener call and returns this for
     * chaining.
     */
    public LYTZConversationManager querySimpleLocalsession(String id) {
        this.sId = id;
        return this;
    }

    //查询单个会话
    public LYTConversationInfo querySySimpleLocalsession(String to) {
        // Unlike querySimpleConversationInfolistener, runs on the caller's thread and returns the
        // row directly.
        return lytConversationDao.querySimpleLocalsession(getSqlName(), to);
    }

    //判读是否已经存储
    public boolean isConversation(String id) {
        // The lookup key is getAppkey() + getUserId(), not the getSqlName() prefix the other
        // conversation calls use.
        return lytConversationDao.isConversation(id, getAppkey() + getUserId());
    }

    //保存普通会话到本地,自定义会话，自定义会话单独更新
    @Override
    public void saveConversation(LYTMessage lytMessage, String to) {
        // Changes the caller's message by writing the recipient into its LYTObject before saving.
        lytMessage.getLytObject().setTo(to);
        saveConversation(lytMessage);
    }

    @Override
    public void saveConversation(LYTMessage lytMessage) {
        lytConversationDao.saveConversation(getSqlName(), lytMessage);
    }

    //排除客服一般会话列表信息
    public void saveConversation(String to, int isTop) {
        lytConversationDao.saveConversation(getSqlName(), to, isTop);
    }

    //保存群聊会话到本地
    public void saveConversation(LYTCChatRoom lytcChatRoom) {
        lytConversationDao.saveConversation(getSqlName(), lytcChatRoom);
    }

    //更新会话置顶标志
    public void updateConverstaionOrder(final String id, final int updateState) {
        lytConversationDao.updateConverstaionOrder(getSqlName(), id, updateState);
    }

    //客服，小A，小L自定义排序
    @Override
    public void updateConverstaionOrder(final int chatType, final String id, final int updateState) {
        // Runs later on the executor, so the order change is not done when this method returns.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                String ids;
                // For single chats the id is first turned into a session id by the chat manager.
                // Other chat types use the id as given.
                if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
                    ids = LYTPlugins.getClient().getChatManager().createSessionId(id);
                } else {
                    ids = id;
                }
                lytConversationDao.updateConverstaionOrder(getSqlName(), ids, updateState);
            }
        });
    }

    @Override
    public void updateConverstaionDisturb(String disturb, int state) {
        lytConversationDao.updateConverstaionDisturb(getSqlName(), disturb, state);
    }

    /**
     * Returns the local groups where the current user is the owner or appears in getManagerIds().
     */
    public List<LYTGroupInfo> selfManagerdGroup() {
        List<LYTGroupInfo> clearGroups = new ArrayList<>();
        List<LYTGroupInfo> groups = localAllGroupList();
        for (LYTGroupInfo group : groups) {
            // Both getManagerIds() and getGroupOwnerId() are dereferenced, so each group must have
            // non-null values for them.
            if (!group.getManagerIds().contains(getUserId()) && !group.getGroupOwnerId().equals(getUserId())) {
                //既不是管理员也不是群主的群跳过
            } else {
                clearGroups.add(group);
            }
        }
        return clearGroups;
    }

    /**
     * Leaves out only groups where the user is both a manager and the owner. A group the user owns
     * without being a manager, or where the user is neither, is still returned.
     */
    public List<LYTGroupInfo> myGroups() {
        List<LYTGroupInfo> clearGroups = new ArrayList<>();
        List<LYTGroupInfo> groups = localAllGroupList();
        for (LYTGroupInfo group : groups) {
            if (group.getManagerIds().contains(getUserId()) && getUserId().equals(group.getGroupOwnerId())) {
                //跳过自己既是管理员又是群主的群
            } else {
                clearGroups.add(group);
            }
        }
        return clearGroups;
    }

    @Override
    public void uploadIcon(String path) {

    }

    /**********************************************
     * 以下为聊天室会话操作
     *********************************************************/
    //保存聊天室会话信息
    public void savaChatRoom(LYTCChatRoom lytcChatRoom) {
        lytChatRoomDao.savaChatRoom(getSqlName(), lytcChatRoom);
    }

    public void savaChatRoom(LYTChatRoom lytChatRooms) {
        lytChatRoomDao.savaChatRoom(getSqlName(), lytChatRooms);
    }

    //本地查询会话聊天
    public List<LYTChatRoom> localChatRoomList(String sql) {
        // The given name is passed through unchanged, with no getSqlName() prefix.
        return lytChatRoomDao.localChatRoomList(sql);
    }

    //删除聊天室会话
    public void deleteChatRoomByRoomId(final LYTCChatRoom roomId) {
        // Deletes by the room's getRoomId(), so the argument must not be null.
        lytChatRoomDao.deleteChatRoomByRoomId(getSqlName(), roomId.getRoomId());
    }

    public void deleteChatRoomByRoomId(final String roomId) {
        lytChatRoomDao.deleteChatRoomByRoomId(getSqlName(), roomId);
    }

    public void addMembersToChatRoom(String roomId, List<LYTChatMember> lytChatMember) {
        lytChatRoomDao.addMembersToChatRoom(getSqlName(), roomId, lytChatMember);
    }

    public void deleteMemberToChatRoom(String roomId, List<LYTChatMember> lytChatMember) {
        lytChatRoomDao.deleteMemberToChatRoom(getSqlName(), roomId, lytChatMember);
    }

    public void savaChatRoomInfo(String romId, LYTChatRoom lytChatRooms) {
        // The room id goes to the DAO as given, with no getSqlName() prefix.
        lytChatRoomDao.savaChatRoomInfo(romId, lytChatRooms);
    }

    /**********************************************
     * 以下为消息会话操作
     *********************************************************/
    /**
     * 保存消息返回给客户端和数据库
     */
    @Override
    public synchronized boolean saveLYTMessage(String sqlName, LYTMessage lytMessage) {
        // Creates the message table first so the insert has a table to write to. createTable skips
        // an empty name. Here sqlName is the parameter, used as given, and the method is
        // synchronized so saves run one at a time.
        createTable(sqlName);
        return lytMessageDao.saveLYTMessage(sqlName, lytMessage);
    }

    /**
     * 获取消息返回给客户端和数据库
     */
    @Override
    public List<LYTMessage> localMessage(String sqlName, int startIndex, int size, boolean isTime) {
        // Passes the account prefix and the conversation name separately, and the DAO builds the
        // table name from them.
        return lytMessageDao.localMessage(getSqlName(), sqlName, startIndex, size, isTime);
    }

    @Override
    public List<LYTMessage> localMessage(String sqlName, int startIndex, int size, int type, boolean isTime) {
        return lytMessageDao.localMessage(getSqlName(), sqlName, startIndex, size, type, isTime);
    }

    @Override
    public LYTMessage getLYTMessageMaxIndexById(String id) {
        // The table name is the prefix joined with the id, so prefix "p" and id "42" name table
        // "p42".
        return lytMessageDao.getLYTMessageMaxIndexById(getSqlName() + id);
    }

    @Override
    public boolean updateSyLYTMessage(LYTMessage message) {
        return lytMessageDao.updateSyLYTMessage(getSqlName(), message);
    }

    @Override
    public void resetMessageCountById(String sessionId) {
        lytMessageDao.resetMessageCountById(getSqlName() + sessionId);
    }

    @Override
    public List<LYTMessage> queryTransferMessage() {
        return lytMessageDao.queryTransferMessage(getSqlName());
    }

    @Override
    public void updateUserInfo(final String sqlName, final LYTUserInfo lytUserInfo) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the conversation list for the given sqlName, then updates the user info in
                // each conversation's message table (sqlName + id), all on the executor.
                List<LYTConversationInfo> conversationInfos = lytConversationDao.getConverstaionList(sqlName);
                for (LYTConversationInfo lytConversationInfo : conversationInfos) {
                    lytMessageDao.updateUserInfo(sqlName + lytConversationInfo.getId(), lytUserInfo);
                }
            }
        });
    }

    /**
     * 通知消息收到回执的时候更新数据库消息状态
     */
    @Override
    public void onUpdateMessageByReceipe(String sqlName, LYTReceiptMessage lytReceiptMessage, int state) {
        // Marks the stored message as SENDSUCCESS with the receipt's chat index and send time, and
        // passes the extra state on to the DAO.
        lytMessageDao.onUpdateMessageByReceipe(sqlName, lytReceiptMessage.getMessageId(), lytReceiptMessage.getChatIndex(),
                lytReceiptMessage.getSendTime(), LYTMessage.State.SENDSUCCESS.ordinal(), state);
        // The lock on the map keeps containsKey, get and remove together while other code locks
        // the same map.
        if (lytMessageMap != null && lytMessageMap.size() > 0) {
            synchronized (lytMessageMap) {
                String messageId = lytReceiptMessage.getMessageId();
                if (lytMessageMap.containsKey(messageId)) {
                    LYTMessage clientChatMessage = lytMessageMap.get(messageId);
                    lytMessageMap.remove(messageId);
                    // Sets the state on the object that was put in the map, so code still holding
                    // that same message sees it as sent.
                    clientChatMessage.setSendSate(LYTMessage.State.SENDSUCCESS.ordinal());
                }
            }
        }
    }

    /**
     * 获取@消息列表
     */
    @Override
    public List<LYTMessage> getATMessageByATState(String sqlName, int state) {
        return lytMessageDao.getATMessageByATState(getSqlName() + sqlName, state);
    }

    /**
     * 修改@状态
     *
     * @param messgaeId
     * @param atState
     */
    @Override
    public void updateAtState(String to, String messgaeId, int atState) {
        lytMessageDao.updateAtState(getSqlName() + to, messgaeId, atState);
    }

    /**
     * 获取内容大小
     *
     * @param sqlName
     * @return
     */
    @Override
    public synchronized long getMessageCountByConversationId(final String sqlName) {
        long messageSize = 0;
        // Runs the count on the executor, then blocks on future.get(). The caller waits, and a
        // second caller waits on the synchronized lock.
        Future future = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return lytMessageDao.getMessageCountByConversationId(getSqlName() + sqlName);
            }
        });
        try {
            //成功获取异步任务返回的结果
            Object future1 = future.get();
            // Casts the result to Long only when its string form is not empty. On interruption or
            // task failure the stack trace is printed and 0 is returned.
            if (!TextUtils.isEmpty(future1.toString()))
                messageSize = (Long) future1;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return messageSize;
    }

    /**
     * 获取文件，图片视频语音文字
     *
     * @param sqlName
     * @param strMsgId
     * @param type
     * @return
     */
    @Override
    public List<LYTMessage> retrievalFile(String sqlName, String strMsgId, int type) {

        return lytMessageDao.retrievalFile(getSqlName() + sqlName, strMsgId, type);
    }

    /**
     * 获取所有文字
     *
     * @param sqlName
     * @param msgKey
     * @return
     */
    @Override
    public List<LYTMessage> retrievalMessage(String sqlName, String msgKey) {
        return lytMessageDao.retrievalMessage(getSqlName() + sqlName, msgKey);
    }

    /**
     * 搜索消息
     *
     * @param mgsId
     * @return
     */
    @Override
    public LYTMessage getMessageByMessageId(String sqlName, String mgsId) {
        return lytMessageDao.getMessageByMessageId(getSqlName() + sqlName, mgsId);
    }

    @Override
    public void updateFileMessageByMessageId(String sqlName, final LYTMessage lytUserInfo) {
        // The table name is used as given, without the getSqlName() prefix most other message
        // calls add.
        lytMessageDao.updateFileMessageByMessageId(sqlName, lytUserInfo);
    }

    /**
     * 更新视频状态
     *
     * @param sqlName
     * @param messageId
     */
    @Override
    public void updateVideoStateByVideoId(String sqlName, String messageId, int state) {
        lytMessageDao.updateVideoStateByVideoId(getSqlName() + sqlName, messageId, state);
    }

    /**
     * 获取获取会话列表所有新消息
     *
     * @return
     */
    public long getAllConverstaionUnreadMeaagageCount() {
        return lytConversationDao.getAllConverstaionUnreadMeaagageCount(getSqlName());
    }

    /**
     * 获取消息中的视频消息状态
     *
     * @return
     */
    @Override
    public LYTMessage getVideoMessage(String sqlName) {
        return lytMessageDao.getVideoMessage(getSqlName() + sqlName);
    }

    /**
     * 保存文件本地路径
     *
     * @param sqlName
     * @param messageId
     */
    @Override
    public void saveFileLocalPath(String sqlName, String messageId, String path) {

        lytMessageDao.saveFileLocalPath(getSqlName() + sqlName, messageId, path);
    }

    /**
     * 生成消息表
     *
     * @param sqlName
     */
    @Override
    public void createTable(String sqlName) {
        // TextUtils.isEmpty is true for both null and "", so no table is made for either.
        if (!TextUtils.isEmpty(sqlName))
            lytMessageDao.createTable(sqlName);
    }

    //生成会话表
    public void createTable2(String sqlName) {
        // Creates the conversation table, unlike createTable, which creates a message table.
        lytConversationDao.createTable(sqlName);
    }

    @Override
    public int getReadModel(String
                                    groupId) {
        return lytConversationDao.getGroupReadModel(getSqlName(), groupId);
    }

    @Override
    public void updateVoiceReadState(String to, String messageId, int state) {
        lytMessageDao.updateVoiceReadState(getSqlName() + to, messageId, state);
    }

    @Override
    public void updateReadMessageSecretTimer(String to, String messageId, long userTime, int readState) {
        lytMessageDao.updateReadMessageSecretTimer(getSqlName() + to, messageId, userTime, readState);
    }

    /**********************************************
     * 以下为群聊天会话操作
     *********************************************************/
    @Override
    public synchronized List<LYTGroupInfo> localAllGroupList() {
        return lytGroupDao.localAllGroupList(getSqlName());
    }

    @Override
    public int getSuccess(String to, String messgaeId) {
        return lytMessageDao.getSuccess(getSqlName() + to, messgaeId);
    }

    @Override
    public String getGroupOwnerByGroupId(String groupId) {
        return lytGroupDao.getGroupOwnerByGroupId(getSqlName(), groupId);
    }

    @Override
    public LYTGroupInfo getGroupInfo(String groupId) {
        return lytGroupDao.getSimpleGroupInfo(getSqlName(), groupId);
    }

    @Override
    public void createTableGroupMember(String tableName) {
        // The member table for a group is named prefix + tableName.
        lytGroupDao.createTableGroupMember(getSqlName() + tableName);
    }

    @Override
    public void updateMemberToGroup(LYTUMember lytGroupMemberInfo) {
        lytGroupDao.updateMemberToGroup(getSqlName(), lytGroupMemberInfo);
    }

    @Override
    public void deleteMemberToGroup(String groupId, String userId) {
        lytGroupDao.deleteMemberToGroup(getSqlName() + groupId, userId);
    }

    @Override
    public void addMembersToGroup(LYTGroupMemberInfo lytGroupMemberInfo, String groupId) {
        lytGroupDao.addMembersToGroup(getSqlName() + groupId, lytGroupMemberInfo);
    }

    @Override
    public void addMembersToGroup(List<String> userIds, String groupId) {
        // Member ids are written to the group's own table, prefix + groupId.
        lytGroupDao.saveGroupMembers(getSqlName() + groupId, userIds);
    }

    @Override
    public void updateGroupOwner(String to, String groupOwner) {
        lytGroupDao.updateGroupOwner(getSqlName(), to, groupOwner);
    }

    @Override
    public void updateGroupInfo(LYTUGroup lytuGroup) {
        // Applies the change in order: add the new members, remove each deleted member, then save
        // the group row. Null or empty id lists are skipped.
        if (lytuGroup.getUserIds() != null && lytuGroup.getUserIds().size() > 0) {
            addMembersToGroup(lytuGroup.getUserIds(), lytuGroup.getGroupId());
        }
        if (lytuGroup.getDeleteUserIds() != null && lytuGroup.getDeleteUserIds().size() > 0) {
            for (String deleteUserId : lytuGroup.getDeleteUserIds()) {
                deleteMemberToGroup(lytuGroup.getGroupId(), deleteUserId);
            }
        }

        lytGroupDao.updateGroupInfo(getSqlName(), lytuGroup);
    }

    @Override
    public void transferMessage(String groupId, String type) {
        // Moves messages out of the group table (prefix + groupId) into the table named by the
        // prefix alone.
        lytMessageDao.transferMessage(getSqlName() + groupId, getSqlName(), type);
    }

    @Override
    public void deleteGroupConversation(String groupId) {
        lytGroupDao.deleteGroupConversation(getSqlName(), groupId);
    }

    @Override
    public boolean saveGroupConversation(String groupId) {
        return lytGroupDao.saveGroupConversation(getSqlName(), groupId);
    }

    @Override
    public long getMessageUnreadCount(String groupId) {
        return lytConversationDao.getMessageUnreadCount(getSqlName(), groupId);
    }

    /**********************************************
     * 以下为群公告
     *********************************************************/
    @Override
    public void saveGroupNotice(LYTMessage lytMessage) {
        // Tells the observer before saving, so the UI update does not wait on the database write.
        lytConversationObserver.addNotification(lytMessage.conversationId(), lytMessage.getLytObject().getLytzMessageBody());
        lytNoticeDao.saveGroupNotice(getSqlName(), lytMessage);
    }

    @Override
    public void updateReadStateGropNotice(String groupId, String messageId) {
        lytConversationObserver.syNotification(groupId, messageId);
        lytNoticeDao.updateReadStateGropNotice(getSqlName(), messageId);
    }

    @Override
    public void deletaGropNotice(String groupId, String notificationId, String fromId) {
        lytConversationObserver.deletaGropNotice(groupId, notificationId, fromId);
        lytNoticeDao.deletaGropNotice(getSqlName(), notificationId);
    }

    @Override
    public void deleteMesaageByLYTMessage(final String messgaeId, final String to) {
        lytMessageDao.deleteMesaageByLYTMessage(getSqlName() + to, messgaeId);
    }

    @Override
    public boolean deleteMesaageByLYTMessage(final LYTMessage lytMessage) {
        return lytMessageDao.deleteMesaageByLYTMessage(getSqlName() + lytMessage.conversationId(), lytMessage.getLytObject().getMsgId());
    }


    @Override
    public boolean deleteMesaageByMessgeId(String sqlName, String MesgeId) {
        return lytMessageDao.deleteMesaageByMessgeId(getSqlName() + sqlName, MesgeId);
    }

    @Override
    public void deleteMesaageByLYTMessage(final LYTMessage lytMessage, final String messgaeId) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                lytMessageDao.deleteMesaageByLYTMessage(getSqlName() + lytMessage.conversationId(), messgaeId);
            }
        });
    }

    @Override
    public boolean deleteConversation(final String to) {
        return lytConversationDao.deleteConversation(getSqlName(), to);
    }

    @Override
    public void clearMessage(String sqlName) {
        lytMessageDao.clearMessage(getSqlName() + sqlName);
    }

    /**
     * Deletes one conversation. When clearMessgae is true, the conversation row is deleted only if
     * clearing its messages succeeded.
     */
    public boolean deleteCONVRById(String conversation, boolean clearMessgae) {
        boolean delete = false;
        if (clearMessgae) {
            // Before clearing, the last message is sent as read-up-to with an empty second
            // argument. If the table has no message, this step is skipped.
            LYTMessage lmi = lytMessageDao.getLastMessage(getSqlName() + conversation);
            if (lmi != null) {
                LYTPlugins.getClient().getChatManager().sendReadMaxMessage(lmi, "");
            }
            // If the clear returns false, delete stays false and the conversation row is kept.
            if (lytMessageDao.clearMessage(getSqlName() + conversation))
                delete = lytConversationDao.deleteConversation(getSqlName(), conversation);
        } else {
            delete = lytConversationDao.deleteConversation(getSqlName(), conversation);
        }
        return delete;
    }


    /**********************************************
     * 以下为清空聊天消息
     *********************************************************/
    @Override
    public void clearEphemeralityMessage(final String sqlName) {
        // Tells the observer first, then clears the stored ephemeral messages for that
        // conversation.
        lytConversationObserver.clearEphemeralityMessage(sqlName);
        lytMessageDao.clearEphemeralityMessage(getSqlName(), sqlName);
    }


    @Override
    public boolean clearEphemeralityMessage2(String sqlName) {
        // Same DAO clear as clearEphemeralityMessage, but the observer is not told and the DAO
        // result is returned.
        return lytMessageDao.clearEphemeralityMessage(getSqlName(), sqlName);
    }

    @Override
    public void deleEphemeralityMessageByChatIndex(String to, long chatIndex) {

        lytMessageDao.deleEphemeralityMessageByChatIndex(getSqlName() + to, chatIndex);
    }

    @Override
    public void setGroupEphemerality(String groupdId, final int time, String from) {
        lytConversationDao.setGroupEphemerality(getSqlName(), groupdId, time, from);
        // The observer is told only after the new ephemeral time has been written.
        lytConversationObserver.onGroupEphemeralityModel(groupdId, time);
    }

    @Override
    public void modifyGroupSet(LYTSGroup lytsGroup) {
        // The group state is a string parsed as an int. A non-numeric value throws
        // NumberFormatException before anything is written.
        lytConversationDao.updateConverstaionDisturb(getSqlName(), lytsGroup.getGroupId(), Integer.parseInt(lytsGroup.getState()));
    }

    @Override
    public long getChatIndex(String to) {
        // The id goes to the DAO as given, with no prefix.
        return lytMessageDao.getChatIndex(to);
    }

    @Override
    public int clearDeletableSecret(String messageId) {
        return lytMessageDao.clearDeletableSecret(messageId);
    }

    @Override
    public synchronized void putMessage(LYTMessage messageInfo) {
        // Creates the map on first use. The method is synchronized so two first calls cannot each
        // make a map.
        if (lytMessageMap == null)
            lytMessageMap = new ConcurrentHashMap<>();
        lytMessageMap.put(messageInfo.getMsgId(), messageInfo);
    }

    /**
     * Does the same as putMessage: it stores the message under its id and returns nothing.
     */
    public synchronized void getConversation(LYTMessage messageInfo) {
        if (lytMessageMap == null)
            lytMessageMap = new ConcurrentHashMap<>();

        lytMessageMap.put(messageInfo.getMsgId(), messageInfo);
    }

    /**********************************************
     * 以下为观察者模式，观察者通知被观察者暴露的方法
     *********************************************************/
    @Override
    public void registerObserver(LYTObserver o) {
        // Any other kind of observer is ignored. A new LYTConversationObserver replaces the one
        // already held.
        if (o instanceof LYTConversationObserver) {
            lytConversationObserver = (LYTConversationObserver) o;
        }
    }

    @Override
    public void removeObserver(LYTObserver o) {

    }

    @Override
    public void onCreateChatRoom(LYTCChatRoom lytcChatRoom) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onAddChatRoom(lytcChatRoom);
        }
    }

    public void onAddMembersToChatRoom(String roomId, List<LYTChatMember> lytChatMember) {
        // No null check here, unlike most on* methods, so an observer must be registered.
        lytConversationObserver.onAddMembersToChatRoom(roomId, lytChatMember);
    }

    @Override
    public void onAddMember(LYTAGroup lytAGroup) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onAddMember(lytAGroup);
        }
    }

    @Override
    public void onDeleMember(LYTAGroup lytDGroup) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onDeleMember(lytDGroup);
        }
    }

    @Override
    public void onCreateGroup(LYTGroupInfo groupInfo) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onCreateGroup(groupInfo);
        }
    }

    @Override
    public void onDeleteGroup(String groupId) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onDeleteGroup(groupId);
        }
    }

    @Override
    public void onLeaveGropup(LYTLGroup lytlGroup) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onLeaveGropup(lytlGroup);
        }
    }

    @Override
    public void onUpdateGroupOwner(String groupId, String groupOwner) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onUpdateGroupOwner(groupId, groupOwner);
        }
    }

    @Override
    public void onDeleteMemberChatRoom(String roomId, List<LYTChatMember> lytChatMember) {
        // Also calls the observer without a null check.
        lytConversationObserver.onDeleteMemberChatRoom(roomId, lytChatMember);
    }


    @Override
    public void onDeleteChatRoom(LYTCChatRoom lytcChatRoom) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onDeleteChatRoom(lytcChatRoom);
        }
    }

    @Override
    public void onUpdateGropup(LYTUGroup lytUGroup) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onUpdateGropup(lytUGroup);
        }
    }

    /**
     * 发送消息收到回执的时候更新数据库消息状态
     */
    @Override
    public void onUpdateMessageByReceipe(String sqlName, LYTMessage lytMessage) {
        // A successful send and a failed send go to different DAO updates. Both carry the
        // message's own send state.
        if (lytMessage.getSendState() == LYTMessage.State.SENDSUCCESS.ordinal()) {
            lytMessageDao.onUpdateMessageByReceipe(sqlName, lytMessage.getMessageId(), lytMessage.getSendState());
        } else {
            lytMessageDao.onUpdateErroeMessageByReceipe(sqlName, lytMessage.getMessageId(), lytMessage.getSendState());
        }
        // Removes the id from the map without changing the cached object's state, unlike the
        // receipt overload.
        if (lytMessageMap != null && lytMessageMap.size() > 0) {
            synchronized (lytMessageMap) {
                String messageId = lytMessage.getMessageId();
                if (lytMessageMap.containsKey(messageId)) {
                    lytMessageMap.remove(messageId);
                }
            }
        }
    }

    @Override
    public void onUpdateGropupMember(LYTUMember lytUMember) {
        if (lytConversationObserver != null) {
            lytConversationObserver.onUpdateGropupMember(lytUMember);
        }
    }

    public boolean saveSystemConversation(String to, int isTop) {
        // Saves a conversation keyed by getAppkey() + getCompanyCode() for the given id. Only when
        // that save succeeds are its message table and order set. The method returns true whatever
        // the save result.
        boolean save = lytConversationDao.saveSystemConversation(getSqlName(), getAppkey() + getCompanyCode(), to);
        if (save) {//用户保存客服会话列表后，创建客服表
            lytMessageDao.createTable(getSqlName() + to);
            lytConversationDao.updateConverstaionOrder(getSqlName(), to, isTop);
        }
        return true;
    }

    public boolean saveGroupMembers(List<String> userIds) {
        // Members are saved under the prefix alone, not prefix + group id as in addMembersToGroup.
        return lytGroupDao.saveGroupMembers(getSqlName(), userIds);
    }

    @Override
    public boolean saveSystemMessage(String sqlName, LYTMessage lytMessage) {
        return lytMessageDao.saveSystemMessage(getSqlName() + sqlName, lytMessage);
    }

    @Override
    public void saveSimpleUserInfo(LYTUserInfo lytUserInfo, String type) {
        lytSimpleDao.saveSimpleUserInfo(getSqlName(), lytUserInfo, type);
    }
}
