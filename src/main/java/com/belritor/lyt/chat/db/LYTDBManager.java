/*
 * Wraps one SQLite database that the DAOs share. The package-private insert, update, delete and
 * query helpers catch SQLiteException and report it as -1 or null, and longFor reports it as 0.
 * The public methods build on these helpers for conversation tables, their info tables and
 * per-conversation message tables. Rows become LYTMessage objects in message() and go back in
 * values(LYTMessage), so both must agree on column names. Conversation lists join each
 * conversation row to its info row and can also look up the last message and unread count in that
 * conversation's message table.
 */
package com.belritor.lyt.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZATMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZFileReceiptMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMassAidesMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVideoMessageBody;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.belritor.lyt.chat.db.LYTMessageDao.*;

/**
 * One SQLite file in the context that LYTClient holds. Every table name comes in whole from the
 * DAOs; values go in as parameters. A table that does not exist yet reads as empty.
 * Message tables are read in chat order: chatIndex, then localIndx.
 */
public final class LYTDBManager {
    /**
     * Name of the database file in the app's private database directory.
     */
    private static final String DB_NAME = "lyt_chat.db";
    /**
     * Chat order: rows sorted by chat index, with the local index breaking ties between rows that
     * share one.
     */
    private static final String ASC = CHAT_INDEX + " ASC, " + LOCALINDEX + " ASC";
    /**
     * Reverse chat order, newest first; used with a limit of 1 to find the last message.
     */
    private static final String DESC = CHAT_INDEX + " DESC, " + LOCALINDEX + " DESC";
    private static final String SESSION = "session_id = ?";
    private static final String BY_ID = MSG_ID + " = ?";
    /**
     * Rebuilt by getInstance whenever LYTClient reports a different context object.
     */
    private static LYTDBManager instance;

    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Serializes message bodies for the MESSAGE_BODY column in values(LYTMessage).
     */
    private final Gson gson = new Gson();

    private LYTDBManager(Context context) {
        this.context = context;
        // Opens the file in private mode, creating it if needed; the handle is held for the life
        // of this instance.
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * Reads the context from LYTClient on each call and compares it by reference, so a new context
     * object opens a second handle on the same file and replaces the stored instance.
     */
    public static synchronized LYTDBManager getInstance() {
        Context context = LYTClient.get().getContext();
        if (instance == null || instance.context != context) {
            instance = new LYTDBManager(context);
        }
        return instance;
    }

    /**
     * Runs any single statement, not only CREATE; clearMessage uses it for DROP. Returns false
     * instead of throwing when SQLite rejects the statement.
     */
    public boolean createTable(String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite raises an error. The conflict rule chosen here
     * overrides a column's own ON CONFLICT clause.
     */
    long insert(String table, ContentValues values, int conflict) {
        try {
            return db.insertWithOnConflict(table, null, values, conflict);
        } catch (SQLiteException e) {
            return -1;
        }
    }

    /**
     * Returns the number of rows changed: 0 when the where clause matches none, and -1 on an
     * SQLite error such as a missing table. Callers that test for 0 therefore handle a missing
     * table differently from a missing row.
     */
    int update(String table, ContentValues values, String where, Object... args) {
        try {
            return db.update(table, values, where, strings(args));
        } catch (SQLiteException e) {
            return -1;
        }
    }

    /**
     * Same contract as update: the number of rows deleted, or -1 on error. A null where clause
     * deletes every row.
     */
    int delete(String table, String where, Object... args) {
        try {
            return db.delete(table, where, strings(args));
        } catch (SQLiteException e) {
            return -1;
        }
    }

    /** Opens a cursor, or returns null when the table is missing. */
    Cursor query(String table, String where, String order, Object... args) {
        try {
            return db.query(table, null, where, strings(args), null, null, order);
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Reads the first column of the first row as a long. An error, a missing table and a query
     * with no row all give 0, because SQLiteDoneException is an SQLiteException. A NULL result,
     * such as MAX over an empty table, also reads as 0.
     */
    private long longFor(String sql, Object... args) {
        try {
            return DatabaseUtils.longForQuery(db, sql, strings(args));
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Binds each argument as text through String.valueOf, so a null element becomes the string
     * "null". With no arguments it returns null, so SQLite sees no bindings.
     */
    private static String[] strings(Object... args) {
        if (args.length == 0) return null;
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        return s;
    }

    /**
     * Stores the value as text; a column with INTEGER affinity converts numeric text back to an
     * integer, and a null value becomes SQL NULL.
     */
    static ContentValues values(String column, Object value) {
        ContentValues v = new ContentValues();
        v.put(column, value == null ? null : String.valueOf(value));
        return v;
    }

    /* ---------------- conversations ---------------- */

    public void updateConverstaionDisturb(String table, String sessionId, int disturb) {
        update(table, values(LYTConversationDao.IS_DISTURB, disturb), SESSION, sessionId);
    }

    public void updateConverstaionOrder(String table, String sessionId, int isTop) {
        update(table, values("istop", isTop), SESSION, sessionId);
    }

    /** The tag is the conversation's target, kept when the info row has to be made. */
    public void setGroupEphemerality(String table, String groupId, int ephemerality, String tag) {
        // Upsert: the insert runs only when the update matched no row. A failed update returns -1,
        // not 0, so nothing is inserted in that case.
        if (update(table, values("read_model", ephemerality), SESSION, groupId) == 0) {
            ContentValues v = values("read_model", ephemerality);
            v.put("session_id", groupId);
            v.put("to_id", tag);
            insert(table, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public int getGroupReadModel(String table, String groupId) {
        // A group with no info row, or a missing table, gives read model 0.
        return (int) longFor("SELECT read_model FROM " + table + " WHERE " + SESSION, groupId);
    }

    public void saveInfo(String table, String sessionId, String toId, int chatType) {
        ContentValues v = values("to_id", toId);
        v.put("chat_type", chatType);
        // Same upsert as setGroupEphemerality; session_id is added only for the insert, because
        // the update already matches on it.
        if (update(table, v, SESSION, sessionId) == 0) {
            v.put("session_id", sessionId);
            insert(table, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public boolean saveConversation(String table, String sessionId) {
        ContentValues v = values("session_id", sessionId);
        v.put("message_count", 0);
        // CONFLICT_IGNORE leaves an existing row, and its message_count, untouched.
        insert(table, v, SQLiteDatabase.CONFLICT_IGNORE);
        // True whether the row was just made or was already there; false only if it still cannot
        // be found, as when the table is missing.
        return isConversation(table, sessionId);
    }

    public boolean isConversation(String table, String sessionId) {
        return longFor("SELECT COUNT(*) FROM " + table + " WHERE " + SESSION, sessionId) > 0;
    }

    public boolean deleteConversation(String table, String sessionId) {
        // Only the conversation row goes; its info row and message table stay.
        return delete(table, SESSION, sessionId) > 0;
    }

    public List<LYTConversationInfo> getConverstaionList(String table, String name) {
        return conversations(table, null, name, null);
    }

    public List<LYTConversationInfo> queryLocalsession(String table, String messagePrefix, String name) {
        return conversations(table, messagePrefix, name, null);
    }

    public LYTConversationInfo querySimpleLocalsession(String table, String messagePrefix, String name, String sessionId) {
        List<LYTConversationInfo> list = conversations(table, messagePrefix, name, sessionId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Unread messages of one conversation: rows of its message table that are not read. */
    public long getMessageUnreadCount(String table, String sessionId) {
        // Precondition: table starts with CONVERSATION_TABLE_NAME2 followed by the user name, and
        // a shorter string throws StringIndexOutOfBoundsException. The remainder is that user
        // name, which together with SQL_NAME and the session id names the message table.
        String name = table.substring(LYTConversationDao.CONVERSATION_TABLE_NAME2.length());
        return unread(SQL_NAME + name + sessionId);
    }

    private long unread(String messageTable) {
        // A missing message table gives 0 through longFor.
        return longFor("SELECT COUNT(*) FROM " + messageTable + " WHERE " + ISREAD + " = 0");
    }

    /**
     * Rows of the conversation table with their info row. With a message prefix each carries its
     * last message (an empty one when it has none) and its unread count.
     */
    private List<LYTConversationInfo> conversations(String table, String messagePrefix, String name, String sessionId) {
        List<LYTConversationInfo> list = new ArrayList<>();
        // LEFT JOIN keeps conversations that have no info row; their info columns come back NULL,
        // which getString returns as null and getInt as 0.
        String sql = "SELECT c.session_id, i.to_id, i.istop, i.chat_type, i.read_model, i." + LYTConversationDao.IS_DISTURB
                + " FROM " + table + " c LEFT JOIN " + LYTConversationDao.CONVERSATION_TABLE_INFO + name
                + " i ON c.session_id = i.session_id" + (sessionId == null ? "" : " WHERE c." + SESSION);
        // The session id is bound only when the WHERE clause is added, so the argument array
        // matches the placeholders.
        try (Cursor c = db.rawQuery(sql, sessionId == null ? null : new String[]{sessionId})) {
            while (c.moveToNext()) {
                LYTConversationInfo info = new LYTConversationInfo();
                // Columns are read by position, so they must follow the order of the SELECT list
                // above.
                info.setId(c.getString(0));
                info.setTo(c.getString(1));
                info.setIsTop(c.getInt(2));
                info.setChatType(c.getInt(3));
                info.setReadModel(c.getInt(4));
                info.setDisturb(c.getInt(5));
                if (messagePrefix != null) {
                    // Each listed conversation costs two more queries on its own message table,
                    // named by the prefix plus the session id.
                    LYTMessage last = getLastMessage(messagePrefix + info.getId());
                    info.setLytMessage(last != null ? last : new LYTMessage(new LYTZMessage()));
                    info.setMsgCount(unread(messagePrefix + info.getId()));
                }
                list.add(info);
            }
        } catch (SQLiteException e) {
            // A failure part-way returns the conversations read so far.
            return list;
        }
        return list;
    }

    /* ---------------- messages ---------------- */

    public boolean saveLYTMessage(String table, LYTMessage message) {
        // CONFLICT_NONE: a row that breaks a constraint of the message table is not stored, and
        // the call returns false.
        return insert(table, values(message), SQLiteDatabase.CONFLICT_NONE) != -1;
    }

    public void updateFileMessageByMessageId(String table, LYTMessage message) {
        // Rewrites every column that values(LYTMessage) fills, including the chat index and read
        // flag, on each row with that message id.
        update(table, values(message), BY_ID, message.getMessageId());
    }

    /** A sync (999) marks the conversation read up to the message's chat index. */
    public boolean updateSyLYTMessage(String table, LYTMessage message) {
        // Example: with unread rows at chat index 5, 8 and 12, a sync at 8 marks 5 and 8 read and
        // returns true; a second sync at 8 changes nothing and returns false.
        return update(table, values(ISREAD, 1), CHAT_INDEX + " <= ? AND " + ISREAD + " = 0", message.getChatIndex()) > 0;
    }

    public List<LYTMessage> localMessage(String table, int startRow, int rowCount, boolean desc) {
        // The limit string is SQLite's offset,count form: startRow 20 and rowCount 10 return rows
        // 21 to 30 of the chosen order.
        return messages(table, null, desc ? DESC : ASC, startRow + "," + rowCount);
    }

    public List<LYTMessage> localMessage(String table, int startRow, int rowCount, int readModel, boolean desc) {
        // Same paging, limited to rows whose ISDESTROY equals readModel.
        return messages(table, ISDESTROY + " = ?", desc ? DESC : ASC, startRow + "," + rowCount, readModel);
    }

    public LYTMessage getLastMessage(String table) {
        // The highest chat index wins, and among equal chat indexes the highest local index.
        List<LYTMessage> list = messages(table, null, DESC, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public LYTMessage getLYTMessageMaxIndexById(String table) {
        return getLastMessage(table);
    }

    public LYTMessage getMessageByMessageId(String table, String msgId) {
        // No order is given, so if several rows share the id, SQLite decides which one comes
        // first.
        List<LYTMessage> list = messages(table, BY_ID, null, null, msgId);
        return list.isEmpty() ? null : list.get(0);
    }

    public LYTMessage getVideoMessage(String table) {
        // The newest message whose video state is 1, which message() reads as true.
        List<LYTMessage> list = messages(table, VIDEO_STATE + " = 1", DESC, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<LYTMessage> getATMessageByATState(String table, int atState) {
        return messages(table, AT_SATET + " = ?", ASC, null, atState);
    }

    public List<LYTMessage> retrievalMessage(String table, String text) {
        // The text is wrapped in % for a substring match. A % or _ inside it acts as a wildcard,
        // and SQLite's LIKE ignores ASCII case.
        return messages(table, CHAT_RETRIEVAL + " LIKE ?", ASC, null, "%" + text + "%");
    }

    public List<LYTMessage> retrievalFile(String table, String text, int fileType) {
        // FILE_TYPE holds the body's message type, as values(LYTMessage) writes it, so fileType is
        // compared with that type.
        return messages(table, FILE_TYPE + " = ? AND " + CHAT_RETRIEVAL + " LIKE ?", ASC, null, fileType, "%" + text + "%");
    }

    /** Next chat index for a message sent into this table. */
    public long getChatIndex(String table) {
        // Example: a highest chat index of 41 gives 42; an empty or missing table gives 1, since
        // longFor reads both as 0.
        return getLastMesaageIndex(table) + 1;
    }

    public int getLastMesaageIndex(String table) {
        // The long result is narrowed to int.
        return (int) longFor("SELECT MAX(" + CHAT_INDEX + ") FROM " + table);
    }

    public long getMessageCountByConversationId(String table) {
        return longFor("SELECT COUNT(*) FROM " + table);
    }

    public int getSuccess(String table, String msgId) {
        // 0 when the message or the table is missing.
        return (int) longFor("SELECT " + IS_SUCCES + " FROM " + table + " WHERE " + BY_ID, msgId);
    }

    public void resetMessageCountById(String table) {
        // Marks every unread row of the table read, whatever its chat index.
        update(table, values(ISREAD, 1), ISREAD + " = 0");
    }

    public void onUpdateMessageByReceipe(String table, String msgId, int state) {
        update(table, values(MESSAGE_STATE, state), BY_ID, msgId);
    }

    public void onUpdateErroeMessageByReceipe(String table, String msgId, int state) {
        onUpdateMessageByReceipe(table, msgId, state);
    }

    /** Server receipt: its chat index and send time, the send state, and the success flag. */
    public void onUpdateMessageByReceipe(String table, String msgId, long chatIndex, long sendTime, int state, int isSuccess) {
        // The receipt's chat index replaces the local one, which moves the message to its server
        // position in chat order.
        ContentValues v = values(CHAT_INDEX, chatIndex);
        v.put(MSGTIME, sendTime);
        v.put(MESSAGE_STATE, state);
        v.put(IS_SUCCES, isSuccess);
        update(table, v, BY_ID, msgId);
    }

    public boolean deleteMesaageByLYTMessage(String table, String msgId) {
        return delete(table, BY_ID, msgId) > 0;
    }

    public boolean deleteMesaageByMessgeId(String table, String msgId) {
        return deleteMesaageByLYTMessage(table, msgId);
    }

    public boolean clearMessage(String table) {
        // Drops the whole table rather than its rows; later reads find it missing and return empty
        // results until it is created again.
        return createTable("DROP TABLE IF EXISTS " + table);
    }

    public boolean clearEphemeralityMessage(String table) {
        // True on success even when no row matched; false only when delete reports -1.
        return delete(table, ISDESTROY + " = 1") >= 0;
    }

    public void deleEphemeralityMessageByChatIndex(String table, long chatIndex) {
        // Removes burn-after-read rows up to and including chatIndex.
        delete(table, ISDESTROY + " = 1 AND " + CHAT_INDEX + " <= ?", chatIndex);
    }

    /** Deletes burn-after-read messages whose reading time (seconds) has run out. */
    public int clearDeletableSecret(String table) {
        return delete(table, ISDESTROY + " = 1 AND " + READ_START_TIME + " > 0 AND "
                + READ_START_TIME + " + " + READ_DURATION + " * 1000 <= ?", System.currentTimeMillis());
    }

    public void updateReadMessageSecretTimer(String table, String msgId, long startTime, int duration) {
        // startTime is in milliseconds and duration is in seconds, the units that
        // clearDeletableSecret combines.
        ContentValues v = values(READ_START_TIME, startTime);
        v.put(READ_DURATION, duration);
        update(table, v, BY_ID, msgId);
    }

    public void updateAtState(String table, String msgId, int atState) {
        update(table, values(AT_SATET, atState), BY_ID, msgId);
    }

    public void updateVoiceReadState(String table, String msgId, int state) {
        update(table, values(VOICE_STATE, state), BY_ID, msgId);
    }

    public void updateVideoStateByVideoId(String table, String videoId, int state) {
        update(table, values(VIDEO_STATE, state), VIDEO_ID + " = ?", videoId);
    }

    public void updateUserInfo(String table, LYTUserInfo userInfo) {
        ContentValues v = values(USERNAME, userInfo.name);
        v.put(USERICON, userInfo.iocn);
        // Refreshes the name and icon on every row sent by that user, in this one table only.
        update(table, v, FROM_ID + " = ?", userInfo.id);
    }

    public void saveFileLocalPath(String table, String msgId, String path) {
        // query returns null for a missing table, and try-with-resources skips closing a null
        // resource.
        try (Cursor c = query(table, BY_ID, null, msgId)) {
            if (c != null && c.moveToFirst()) {
                // The stored body must parse as a JSON object. localPath is added, or replaces an
                // earlier value, and the rest of the body is written back unchanged.
                JsonObject body = JsonParser.parseString(text(c, MESSAGE_BODY)).getAsJsonObject();
                body.addProperty("localPath", path);
                update(table, values(MESSAGE_BODY, body.toString()), BY_ID, msgId);
            }
        }
    }

    /**
     * Keeps a message whose read receipt failed in the transfer table, addressed back to its
     * sender, until queryTransferMessage hands it out again.
     */
    public void transferMessage(String fromTable, String toTable, String msgId) {
        // TARGETID must stay last: the SELECT list below reuses every column up to the last comma
        // and puts FROM_ID in its place. For columns a,b,TARGETID it selects a,b,FROM_ID, so the
        // copied row targets the original sender.
        String columns = MSG_ID + "," + MESSAGER_TYPE + "," + CHAT_TYPE + "," + CONVERSATIONID + "," + FROM_ID + ","
                + CHAT_INDEX + "," + MSGTIME + "," + MESSAGE_BODY + "," + ISREAD + "," + MESSAGE_STATE + "," + TARGETID;
        try {
            // Any SQLiteException, such as a missing source or transfer table, is swallowed and
            // nothing is copied.
            db.execSQL("INSERT INTO " + toTable + " (" + columns + ") SELECT "
                    + columns.substring(0, columns.lastIndexOf(',') + 1) + FROM_ID
                    + " FROM " + fromTable + " WHERE " + BY_ID, new Object[]{msgId});
        } catch (SQLiteException ignored) {
        }
    }

    /** Hands out and empties the transfer table. */
    public List<LYTMessage> queryTransferMessage(String table) {
        List<LYTMessage> list = messages(table, null, ASC, null);
        // A null where clause deletes every row of the table.
        delete(table, null);
        return list;
    }

    private List<LYTMessage> messages(String table, String where, String order, String limit, Object... args) {
        List<LYTMessage> list = new ArrayList<>();
        // The limit goes straight into the LIMIT clause; null means no limit.
        try (Cursor c = db.query(table, null, where, strings(args), null, null, order, limit)) {
            while (c.moveToNext()) {
                list.add(message(c));
            }
        } catch (SQLiteException e) {
            // An error part-way keeps the messages already built.
            return list;
        }
        return list;
    }

    private ContentValues values(LYTMessage message) {
        LYTZMessage z = message.getLytObject();
        LYTZMessageBody body = z.getLytzMessageBody();
        ContentValues v = new ContentValues();
        v.put(MSG_ID, z.getMsgId());
        v.put(CHAT_TYPE, z.getChatType());
        v.put(USERNAME, z.getName());
        v.put(USERICON, z.getIocn());
        v.put(IS_SUCCES, z.getIsSuccess());
        v.put(OS, z.getOs());
        v.put(ISDESTROY, z.getIsDestroy());
        v.put(ISREAD, z.getIsRead());
        // Send state and chat index come from the LYTMessage wrapper; the other fields come from
        // its LYTZMessage.
        v.put(MESSAGE_STATE, message.getSendState());
        v.put(AT_SATET, z.getAtState());
        v.put(CONVERSATIONID, z.getConversationId());
        v.put(TARGETID, z.getTo());
        v.put(FROM_ID, z.getFromId());
        v.put(ATTR, z.getAttr());
        v.put(CHAT_INDEX, message.getChatIndex());
        v.put(MSGTIME, z.getMsgTime());
        // With no body, the type and body columns stay unset, and message() then builds the
        // message without a body.
        if (body != null) {
            v.put(MESSAGER_TYPE, body.getMessageType());
            // FILE_TYPE also gets the message type; retrievalFile filters on it.
            v.put(FILE_TYPE, body.getMessageType());
            // Bodies of these three kinds store their text as both the body and the search text.
            String text = body instanceof LYTZTextMessageBody ? ((LYTZTextMessageBody) body).getText()
                    : body instanceof LYTZFileReceiptMessageBody ? ((LYTZFileReceiptMessageBody) body).getText()
                    : body instanceof LYTZMassAidesMessageBody ? ((LYTZMassAidesMessageBody) body).getText() : null;
            // The body is kept in its wire form, which LYTMessage.getMessage rebuilds.
            if (text != null) {
                v.put(MESSAGE_BODY, text);
                v.put(CHAT_RETRIEVAL, text);
            } else if (body instanceof LYTZATMessageBody) {
                v.put(MESSAGE_BODY, gson.toJson(((LYTZATMessageBody) body).getLytatMessageInfos()));
                v.putNull(CHAT_RETRIEVAL);
            } else {
                // Other bodies are stored as their full Gson tree, and a fileName property, when
                // present, becomes the search text.
                JsonElement json = gson.toJsonTree(body);
                JsonElement fileName = json.getAsJsonObject().get("fileName");
                v.put(MESSAGE_BODY, json.toString());
                v.put(CHAT_RETRIEVAL, fileName != null ? fileName.getAsString() : null);
            }
            // Video bodies also fill the room columns that updateVideoStateByVideoId and
            // getVideoMessage use.
            if (body instanceof LYTZVideoMessageBody) {
                v.put(VIDEO_ID, ((LYTZVideoMessageBody) body).getRoomId());
                v.put(VIDEO_STATE, ((LYTZVideoMessageBody) body).getRoomStatus());
            }
        }
        return v;
    }

    private LYTMessage message(Cursor c) {
        LYTZMessage z = new LYTZMessage();
        // Columns are looked up by name, so their order in the table does not matter here; a
        // missing column throws IllegalArgumentException.
        z.setMsgId(text(c, MSG_ID));
        z.setChatType(integer(c, CHAT_TYPE));
        z.setName(text(c, USERNAME));
        z.setIocn(text(c, USERICON));
        z.setIsSuccess(integer(c, IS_SUCCES));
        z.setOs(integer(c, OS));
        z.setIsDestroy(integer(c, ISDESTROY));
        z.setIsRead(integer(c, ISREAD));
        z.setAtState(integer(c, AT_SATET));
        z.setVideoState(integer(c, VIDEO_STATE) == 1);
        z.setConversationId(text(c, CONVERSATIONID));
        z.setTo(text(c, TARGETID));
        z.setFromId(text(c, FROM_ID));
        z.setAttr(text(c, ATTR));
        // A NULL chat index or time reads as 0.
        z.setChatIndex(c.getLong(c.getColumnIndexOrThrow(CHAT_INDEX)));
        z.setMsgTime(c.getLong(c.getColumnIndexOrThrow(MSGTIME)));
        String type = text(c, MESSAGER_TYPE);
        String body = text(c, MESSAGE_BODY);
        // The body is rebuilt from the type and the stored text only when both are present.
        if (type != null && body != null) {
            z.setLytzMessageBody(LYTMessage.getMessage(type, body));
        }
        LYTMessage message = new LYTMessage(z);
        message.setSendSate(integer(c, MESSAGE_STATE));
        return message;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
