/*
 * Maps conversation storage onto per-account SQLite tables, each named by appending LYTName to a
 * fixed base name, and forwards every read and write to the LYTDBManager singleton. createTable
 * builds the whole schema for one account, including tables defined by sibling DAOs. Saving a
 * conversation writes two tables in order: first a row in the info table holding the target id and
 * chat type, then a row in the conversation table. The unread total runs on the LYTClient executor
 * and blocks the caller until it finishes.
 */
package com.belritor.lyt.chat.db;

import android.text.TextUtils;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.manager.LYTPlugins;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 会话表
 */
public final class LYTConversationDao extends LYTBaseDao {

    // 数据库名字
    public static final String SQL_NAME = "LYT";
    // 会话表名
    public static final String CONVERSATION_TABLE_NAME = "conversation_list";
    // 黑名单表名
    public static final String BLACKLIST_TABLE_NAME = "black_list";
    // 会话表名2
    public static final String CONVERSATION_TABLE_NAME2 = "conversation";
    // 会话信息表名,用于存放会话列表自定义的信息,有顺序之分tag等
    public static final String CONVERSATION_TABLE_INFO = "conversation_info";
    /**
     * These column names are reused in the schema strings below, so renaming one changes the table
     * that gets created.
     */
    public static final String IS_DISTURB = "disturb";//免打扰
    public static final String IS_BALCK = "is_balck";// 是否黑名单

    public static final String TARGETID = "targetId";

    /**
     * Each type fragment carries its own spaces, so concatenating the fragments yields valid SQL
     * without extra separators.
     */
    private static final String TEXT_TYPE = " TEXT ";
    private static final String COMMA_SEP = ",";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String BOOLEAN_TYPE = " Boolean";
    private static final String BLOB_TYPE = " BLOB";
    private static final String LONG_TYPE = " Long";

    /**
     * Call this before any other method for the same LYTName, because the other methods read and
     * write these tables. The three statements built in this file use if not exists, so repeating
     * the call leaves those tables intact.
     */
    public final void createTable(String LYTName) {
        //创建消息表
        LYTDBManager.getInstance().createTable(LYTMessageDao.getRSql(LYTName));
        // 创建会话信息表
        LYTDBManager.getInstance().createTable(getInfoSql(LYTName));
        // 创建新的会话表
        LYTDBManager.getInstance().createTable(getNewConversationSql(LYTName));
        // 创建黑名单表
        LYTDBManager.getInstance().createTable(getBlacklistSql(LYTName));
        // 创建系统聊天室列表表
        LYTDBManager.getInstance().createTable(LYTChatRoomDao.getChatRoomList(LYTName));
        // 创建系统聊天室成员表
        LYTDBManager.getInstance().createTable(LYTChatRoomDao.getChatRoomMembers(LYTName));
        // 创建系统聊天室信息表
        LYTDBManager.getInstance().createTable(LYTChatRoomDao.getChatRoomInfo(LYTName));
        // 创建群组列表表
        LYTDBManager.getInstance().createTable(LYTGroupDao.getGroupList(LYTName));
        // 创建群组信息表
        LYTDBManager.getInstance().createTable(LYTGroupDao.getGroupInfo(LYTName));
        // 创建群公告表
        LYTDBManager.getInstance().createTable(LYTNoticeDao.getGroupNotice(LYTName));
        //创建用户信息表
        LYTDBManager.getInstance().createTable(LYTSimpleDao.getUserInfo(LYTName));
    }

    /**
     * 创建黑名单表
     *
     * @return String
     */
    private static String getBlacklistSql(String LYTName) {
        // For LYTName u1 this yields CREATE TABLE if not exists black_listu1 with a session_id
        // TEXT column marked UNIQUE ON CONFLICT REPLACE, so inserting an existing session id
        // replaces its row.
        return "CREATE TABLE if not exists " + BLACKLIST_TABLE_NAME + LYTName + " (" + "session_id" + TEXT_TYPE + " UNIQUE ON CONFLICT REPLACE " + COMMA_SEP + IS_BALCK
                + INTEGER_TYPE + COMMA_SEP + TARGETID + TEXT_TYPE + " );";
    }

    public final void updateConverstaionDisturb(String LYTName, String sessionID, int disturb) {
        // Writes go to the info table, not the conversation table, because the disturb column is
        // defined there.
        LYTDBManager.getInstance().updateConverstaionDisturb(CONVERSATION_TABLE_INFO + LYTName, sessionID, disturb);
    }

    public final void updateConverstaionOrder(String LYTName, String sessionID, int disturb) {
        // This also targets the info table. The int passed under the name disturb is the order
        // value.
        LYTDBManager.getInstance().updateConverstaionOrder(CONVERSATION_TABLE_INFO + LYTName, sessionID, disturb);
    }


    public final void setGroupEphemerality(String LYTName, String groupId, int ephemerality, String ephemeralityTag) {

        LYTDBManager.getInstance().setGroupEphemerality(CONVERSATION_TABLE_INFO + LYTName, groupId, ephemerality, ephemeralityTag);
    }


    public final int getGroupReadModel(String LYTName, String groupId) {
        // Looks the group up in the info table, where the read_model column is defined.
        return LYTDBManager.getInstance().getGroupReadModel(CONVERSATION_TABLE_INFO + LYTName, groupId);
    }

    /**
     * 查询会话列表
     *
     * @param LYTName LYTName
     * @return List<LYTConversationInfo> 返回类型
     */
    public final List<LYTConversationInfo> getConverstaionList(String LYTName) {
        return LYTDBManager.getInstance().getConverstaionList(CONVERSATION_TABLE_NAME2 + LYTName, LYTName);
    }

    /**
     * 保存信息
     *
     * @param LYTName LYTName
     * @param r     r
     */
    public final void saveConversation(String LYTName, LYTMessage r) {

        // Comment chats never create or update a conversation.
        if (r.getChatType() == LYTMessage.ChatType.COMMENT) {
            return;
        }
        String to = r.getTo();
        String targetId = r.getFrom();
        // The target is the other party. If the message is addressed to someone other than the
        // current user, the recipient is the target; otherwise the sender is. Example: with
        // current user me, from me to bob gives bob, and from bob to me also gives bob. A null
        // recipient throws NullPointerException.
        if (!to.equals(LYTPlugins.getChatConfigPrivate().getUserId())) {
            targetId = to;
        }
        // The info row is written before the conversation row. The chat type is stored as the enum
        // ordinal, so reordering the ChatType constants changes what stored values mean.
        LYTDBManager.getInstance().saveInfo(CONVERSATION_TABLE_INFO + LYTName, r.conversationId(), targetId, r.getChatType().ordinal());

        LYTDBManager.getInstance().saveConversation(CONVERSATION_TABLE_NAME2 + LYTName, r.conversationId());
    }

    /**
     * 保存信息
     *
     * @param LYTName LYTName
     * @param r     r
     */
    public final void saveConversation(String LYTName, LYTCChatRoom r) {
        // A chat room is its own target, so the room id fills both the session column and the
        // target column.
        LYTDBManager.getInstance().saveInfo(CONVERSATION_TABLE_INFO + LYTName, r.getRoomId(), r.getRoomId(), LYTMessage.ChatType.ChatRoom.ordinal());
        LYTDBManager.getInstance().saveConversation(CONVERSATION_TABLE_NAME2 + LYTName, r.getRoomId());
    }

    /**
     * 保存信息
     *
     * @param LYTName LYTName
     * @param ID      ID
     * @param ChatRom 消息类型
     */
    public final void saveConversation(String LYTName, String ID, int ChatRom) {
        LYTDBManager.getInstance().saveInfo(CONVERSATION_TABLE_INFO + LYTName, ID, ID, ChatRom);
        LYTDBManager.getInstance().saveConversation(CONVERSATION_TABLE_NAME2 + LYTName, ID);
    }

    /**
     * 保存系统会话
     *
     * @param LYTName     LYTName
     * @param message_ids 会话目标id
     * @param sessionID   sessionID
     * @return boolean
     */
    public final boolean saveSystemConversation(String LYTName, String message_ids, String sessionID) {
        // Stores chat type code 1 with message_ids as the target. Only the result of the
        // conversation-table save is returned; the info-table write is not reported.
        LYTDBManager.getInstance().saveInfo(CONVERSATION_TABLE_INFO + LYTName, sessionID, message_ids, 1);
        return LYTDBManager.getInstance().saveConversation(CONVERSATION_TABLE_NAME2 + LYTName, sessionID);

    }

    /**
     * 查询出用户所有会话
     *
     * @param LYTName LYTName
     * @return List<LYTConversationInfo> 返回类型
     */
    public final List<LYTConversationInfo> queryLocalsession(String LYTName) {
        // Also passes LYT plus LYTName, for example LYTu1, as a second table name.
        return LYTDBManager.getInstance().queryLocalsession(CONVERSATION_TABLE_NAME2 + LYTName, SQL_NAME + LYTName, LYTName);
    }


    public final boolean isConversation(String targetId, String sqlName) {
        // Takes the target id first and the account suffix second, the reverse of the other
        // methods.
        return LYTDBManager.getInstance().isConversation(CONVERSATION_TABLE_NAME2 + sqlName, targetId);
    }


    /**
     * 查询单个会话
     *
     * @param LYTName LYTName
     * @return LYTConversationInfo 返回类型
     */
    public final LYTConversationInfo querySimpleLocalsession(String LYTName, String k) {
        return LYTDBManager.getInstance().querySimpleLocalsession(CONVERSATION_TABLE_NAME2 + LYTName, SQL_NAME + LYTName, LYTName, k);
    }

    /**
     * 获取某个会话未读消息数量
     *
     * @param LYTName    LYTName
     * @param SessionsID SessionsID
     * @return long  返回类型
     */
    public final long getMessageUnreadCount(String LYTName, String SessionsID) {

        return LYTDBManager.getInstance().getMessageUnreadCount(CONVERSATION_TABLE_NAME2 + LYTName, SessionsID);
    }


    /**
     * 删除某个会话
     *
     * @param LYTName    LYTName
     * @param SessionsID SessionsID
     */
    public final boolean deleteConversation(String LYTName, String SessionsID) {
        // Passes only the conversation table name, not the info table name.
        return LYTDBManager.getInstance().deleteConversation(CONVERSATION_TABLE_NAME2 + LYTName, SessionsID);

    }


    /**
     * 获取所有会话的未读消息总数
     *
     * @param LYTName LYTName
     */

    public final long getAllConverstaionUnreadMeaagageCount(final String LYTName) {
        long unreadCount = 0;
        // Runs the query on the LYTClient executor, and get() then blocks the calling thread until
        // the task finishes.
        final Future<Long> submit = LYTClient.get().submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long count = 0;
                List<LYTConversationInfo> conversationInfos = queryLocalsession(LYTName);
                // Example: three conversations with counts 2, 0 and 5 give 7.
                for (LYTConversationInfo info : conversationInfos) {
                    count += info.getMsgCount();
                }
                return count;
            }
        });
        // An interrupt, or a failure inside the task such as an exception while querying, returns
        // 0 instead of propagating.
        try {
            final Object o = submit.get();
            if (!TextUtils.isEmpty(o.toString())) {
                unreadCount = (Long) o;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return unreadCount;
    }


    /**
     * 创建会话信息表
     *
     * @return String
     */
    private static String getInfoSql(String LYTName) {
        // The columns are session_id (unique, replaced on conflict), to_id, istop, chat_type,
        // read_model and disturb, which defaults to 1 when an insert omits it.
        return "CREATE TABLE if not exists " + CONVERSATION_TABLE_INFO + LYTName + " (" + "session_id" + TEXT_TYPE + " UNIQUE ON CONFLICT REPLACE " + COMMA_SEP + "to_id"
                + TEXT_TYPE + COMMA_SEP + "istop" + INTEGER_TYPE + COMMA_SEP + "chat_type" + INTEGER_TYPE
                + COMMA_SEP + "read_model" + INTEGER_TYPE + COMMA_SEP + IS_DISTURB + INTEGER_TYPE + " "
                + " default 1 )";
    }

    /**
     * 创建新的会话表
     *
     * @return String
     */
    private static String getNewConversationSql(String LYTName) {
        // SQLite gives the declared type Long NUMERIC affinity. As in the other tables, session_id
        // replaces an existing row on conflict.
        return "CREATE TABLE if not exists " + CONVERSATION_TABLE_NAME2 + LYTName + " (" + "session_id" + TEXT_TYPE + " UNIQUE ON CONFLICT REPLACE " + COMMA_SEP + "message_count" + LONG_TYPE + " );";
    }
}
