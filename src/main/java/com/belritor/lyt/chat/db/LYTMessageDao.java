/*
 * Builds table names and SQLite schema text for chat message storage, and forwards each query or
 * update to the LYTDBManager singleton. Every public method prefixes its table argument with
 * SQL_NAME, or SQL_NAMER for the transfer tables, so callers pass only the suffix. Many methods
 * call createTable first; its CREATE TABLE IF NOT EXISTS statement does nothing when the table
 * already exists, so the manager call that follows can count on the table being there.
 */
package com.belritor.lyt.chat.db;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;

import java.util.List;

@SuppressWarnings("ALL")
public class LYTMessageDao extends LYTBaseDao {

    /**
     * Pieces joined by getSql and getRSql; the type strings keep a leading space so they can be
     * appended straight after a column name.
     */
    private static final String COMMA_SEP = ",";
    public static  final String MASS_TARGETID ="900000";
    /**
     * Prefix of every regular message table; for example tableName "chat7" becomes table
     * "LYTchat7".
     */
    public static final String SQL_NAME="LYT";
    /**
     * Prefix of the tables written by transferMessage and read by queryTransferMessage.
     */
    public static final String SQL_NAMER="LYTR";

    private static final String PRIMARY_KEY = " PRIMARY KEY AUTOINCREMENT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB_TYPE = " BLOB";
    private static final String BOOLEAN_TYPE = " Boolean";
    private static final String LONG_TYPE=" Long";

    /**
     * Column names shared by both schemas; the spelling "localIndx" is the real column name, so
     * queries must use the constant rather than retype it.
     */
    public static final String LOCALINDEX="localIndx";
    public static final String CHAT_INDEX="chatIndex";
    public static final String MSG_ID="msgId";
    public static final String MESSAGE_BODY="messageBody";
    public static final String MESSAGE_STATE = "state";
    public static final String MESSAGER_TYPE="messageType";
    public static final String CHAT_TYPE="chatType";
    public static final String USERNAME="name";
    public static final String USERICON="icon";
    public static final String TARGETID="targetId";


    public static final String FROM_ID="from_id";
    public static final String IS_SUCCES="isSuccess";

    public static final String ATTR="attr";

    public static final String READ_START_TIME="read_time";
    public static final String READ_DURATION="read_duration";
    public static final String VIDEO_ID="video_id";
    public static final String FILE_TYPE="file_type";

    public static final String OS="os";
    public static final String APPKEY="appkey";
    public static final String ISDESTROY="isDestroy";
    public static final String ISREAD="isRead";
    public static final String ISERROR="isError";
    public static final String AT_SATET="at_state";

    public static final String CHAT_RETRIEVAL="chatRetrieval";
    public static final String VOICE_STATE="voice_state";
    public static final String VIDEO_STATE="video_state";
    public static final String CONVERSATIONID="conversationId";

    public static final String MSGTIME="msgTime";


    /**
     * Returns DDL for table SQL_NAME+tableName: localIndx is an autoincrementing integer key,
     * msgId is UNIQUE ON CONFLICT REPLACE so a second insert with the same msgId replaces the
     * earlier row instead of failing, and messageBody is the last column, as a BLOB. The name is
     * used exactly as given, with no quoting or escaping.
     */
    protected static  String getSql(String tableName) {
        return   "CREATE TABLE"+" if not exists "+SQL_NAME+tableName+ " ("+
                LOCALINDEX + INTEGER_TYPE+PRIMARY_KEY + COMMA_SEP+
                MSG_ID +TEXT_TYPE+" UNIQUE ON CONFLICT REPLACE "+ COMMA_SEP+
                MESSAGER_TYPE+TEXT_TYPE+ COMMA_SEP+

                CHAT_TYPE +INTEGER_TYPE+ COMMA_SEP+
                CHAT_RETRIEVAL +TEXT_TYPE+ COMMA_SEP+

                USERNAME +TEXT_TYPE+ COMMA_SEP+
                USERICON +TEXT_TYPE+ COMMA_SEP+

                IS_SUCCES +INTEGER_TYPE+ COMMA_SEP+
                READ_START_TIME +LONG_TYPE+ COMMA_SEP+

                READ_DURATION +INTEGER_TYPE+ COMMA_SEP+
                VIDEO_ID +TEXT_TYPE+ COMMA_SEP+
                FILE_TYPE +TEXT_TYPE+ COMMA_SEP+
                OS +INTEGER_TYPE+ COMMA_SEP+

                ISDESTROY +BOOLEAN_TYPE+ COMMA_SEP+
                ISREAD +BOOLEAN_TYPE+ COMMA_SEP+
                MESSAGE_STATE +INTEGER_TYPE+ COMMA_SEP+

                VOICE_STATE +INTEGER_TYPE+ COMMA_SEP+
                AT_SATET +INTEGER_TYPE+ COMMA_SEP+
                VIDEO_STATE +INTEGER_TYPE+ COMMA_SEP+

                CONVERSATIONID +TEXT_TYPE+ COMMA_SEP+
                TARGETID +TEXT_TYPE+ COMMA_SEP+
                FROM_ID +TEXT_TYPE+ COMMA_SEP+
                ATTR +TEXT_TYPE+ COMMA_SEP+

                CHAT_INDEX +LONG_TYPE+ COMMA_SEP+
                MSGTIME +LONG_TYPE+ COMMA_SEP+
                MESSAGE_BODY +BLOB_TYPE+
                " )"
                ;
    }

    /**
     * Same column list as getSql, but the table name starts with SQL_NAMER, giving the "LYTR"
     * tables used for transferred messages.
     */
    protected static  String getRSql(String tableName) {
        return   "CREATE TABLE"+" if not exists "+SQL_NAMER+tableName+ " ("+
                LOCALINDEX + INTEGER_TYPE+PRIMARY_KEY + COMMA_SEP+
                MSG_ID +TEXT_TYPE+" UNIQUE ON CONFLICT REPLACE "+ COMMA_SEP+
                MESSAGER_TYPE+TEXT_TYPE+ COMMA_SEP+

                CHAT_TYPE +INTEGER_TYPE+ COMMA_SEP+
                CHAT_RETRIEVAL +TEXT_TYPE+ COMMA_SEP+

                USERNAME +TEXT_TYPE+ COMMA_SEP+
                USERICON +TEXT_TYPE+ COMMA_SEP+

                IS_SUCCES +INTEGER_TYPE+ COMMA_SEP+
                READ_START_TIME +LONG_TYPE+ COMMA_SEP+

                READ_DURATION +INTEGER_TYPE+ COMMA_SEP+
                VIDEO_ID +TEXT_TYPE+ COMMA_SEP+
                FILE_TYPE +TEXT_TYPE+ COMMA_SEP+
                OS +INTEGER_TYPE+ COMMA_SEP+

                ISDESTROY +BOOLEAN_TYPE+ COMMA_SEP+
                ISREAD +BOOLEAN_TYPE+ COMMA_SEP+
                MESSAGE_STATE +INTEGER_TYPE+ COMMA_SEP+

                VOICE_STATE +INTEGER_TYPE+ COMMA_SEP+
                AT_SATET +INTEGER_TYPE+ COMMA_SEP+
                VIDEO_STATE +INTEGER_TYPE+ COMMA_SEP+

                CONVERSATIONID +TEXT_TYPE+ COMMA_SEP+
                TARGETID +TEXT_TYPE+ COMMA_SEP+
                FROM_ID +TEXT_TYPE+ COMMA_SEP+
                ATTR +TEXT_TYPE+ COMMA_SEP+

                CHAT_INDEX +LONG_TYPE+ COMMA_SEP+
                MSGTIME +LONG_TYPE+ COMMA_SEP+
                MESSAGE_BODY +BLOB_TYPE+
                " )"
                ;
    }

    /**
     * Unlike most methods here it does not call createTable first; it returns the manager's int
     * result unchanged.
     */
    public int clearDeletableSecret(String tableName){
        return LYTDBManager.getInstance().clearDeletableSecret(SQL_NAME+tableName);
    }

    /**
     * Synchronized on this DAO instance. The table is the concatenation tableName+targetid, e.g.
     * "group" and "42" give "LYTgroup42". When createTable reports false, the clear step is
     * skipped and false is returned.
     */
    public synchronized boolean clearEphemeralityMessage(String tableName,String targetid){
        if(createTable(tableName+targetid)){
            return  LYTDBManager.getInstance().clearEphemeralityMessage(SQL_NAME+tableName+targetid);
        }
        return false;
    }

    /**
     * Returns true whatever the manager reports. Only when the clear succeeds is createTable
     * called again, which rebuilds the table with the current schema if it is no longer present.
     */
    public boolean clearMessage(String tableName){
        if(LYTDBManager.getInstance().clearMessage(SQL_NAME+tableName))
        {
            createTable(tableName);
        }
        return true;
    }

    /**
     * Hyphens are stripped only here, before the DDL is built: "a-b" creates "LYTab". The other
     * methods pass the name unchanged, so their table names keep any hyphen.
     */
    public boolean createTable(String tableName) {
        if(tableName.contains("-")){
            tableName=tableName.replace("-","");
        }
        return LYTDBManager.getInstance().createTable(getSql(tableName));
    }

    /**
     * createTable runs first so the delete has a table to act on, even for a conversation with no
     * stored rows yet.
     */
    public void deleEphemeralityMessageByChatIndex(String tableName, long chatIndex){
        createTable(tableName);
        LYTDBManager.getInstance().deleEphemeralityMessageByChatIndex(SQL_NAME+tableName, chatIndex);
    }

    /**
     * Synchronized; ensures the table exists, then removes the row matching the given msgId and
     * returns the manager's boolean.
     */
    public synchronized boolean deleteMesaageByLYTMessage(String tableName, String lytMessageMsgId) {
        createTable(tableName);
        return LYTDBManager.getInstance().deleteMesaageByLYTMessage(SQL_NAME+tableName, lytMessageMsgId);
    }

    /**
     * Does not call createTable first, in contrast with deleteMesaageByLYTMessage above.
     */
    public boolean deleteMesaageByMessgeId(String tableName,String msgId) {
        return LYTDBManager.getInstance().deleteMesaageByMessgeId(SQL_NAME+tableName, msgId);
    }

    /**
     * Returns the manager's list of messages whose at_state column matches state, after making
     * sure the table exists.
     */
    public List<LYTMessage> getATMessageByATState(String tableName,int state){
        createTable(tableName);
        return LYTDBManager.getInstance().getATMessageByATState(SQL_NAME+tableName,state);
    }

    public long getChatIndex(String tableName){
        return LYTDBManager.getInstance().getChatIndex(SQL_NAME+tableName);
    }

    /**
     * Ensures the table exists before asking the manager for the message with the highest index.
     */
    public LYTMessage getLYTMessageMaxIndexById(String tableName) {
        createTable(tableName);
        return LYTDBManager.getInstance().getLYTMessageMaxIndexById(SQL_NAME+tableName);
    }

    public LYTMessage getLastMessage(String tableName) {
       return LYTDBManager.getInstance().getLastMessage(SQL_NAME+tableName);
    }

    public LYTMessage getMessageByMessageId(String tableName,String messageid) {
        return LYTDBManager.getInstance().getMessageByMessageId(SQL_NAME+tableName,messageid);
    }

    /**
     * Synchronized with the other synchronized methods of this instance; the table name alone is
     * passed on, no conversation id is appended.
     */
    public synchronized long getMessageCountByConversationId(String tableName) {
        return LYTDBManager.getInstance().getMessageCountByConversationId(SQL_NAME+tableName);
    }

    public int getSuccess(String tableName,String LYTMessageId){
          return LYTDBManager.getInstance().getSuccess(SQL_NAME+tableName,LYTMessageId);
    }

    public LYTMessage getVideoMessage(String tableName) {
        createTable(tableName);
        return LYTDBManager.getInstance().getVideoMessage(SQL_NAME+tableName);
    }

    /**
     * The table name is SQL_NAME+tableName+targetId; pageIndex, pageSize, the state filter and
     * isCousume go to the manager unchanged. Not synchronized, unlike the overload below.
     */
    public List<LYTMessage> localMessage(String tableName,String targetId, int pageIndex, int pageSize,int sate, boolean isCousume) {
        return LYTDBManager.getInstance().localMessage(SQL_NAME+tableName+targetId, pageIndex, pageSize,sate, isCousume);
    }

    /**
     * Overload without a state filter; synchronized on this DAO instance.
     */
    public synchronized List<LYTMessage> localMessage(String tableName,String targetId, int pageIndex, int pageSize, boolean isCousume) {
        return LYTDBManager.getInstance().localMessage(SQL_NAME+tableName+targetId, pageIndex, pageSize, isCousume);
    }

    public void onUpdateErroeMessageByReceipe(String tableName, String msgId, int sate) {
        LYTDBManager.getInstance().onUpdateErroeMessageByReceipe(SQL_NAME+tableName, msgId,  sate);
    }

    /**
     * Ensures the table exists, then passes msgId and the new state to the manager.
     */
    public void onUpdateMessageByReceipe(String tableName,String msgId, int sate) {
        createTable(tableName);
        LYTDBManager.getInstance().onUpdateMessageByReceipe(SQL_NAME+tableName, msgId, sate);
    }

    /**
     * Overload that also passes the read start time, read duration and read-and-destroy flag along
     * with the state.
     */
    public void onUpdateMessageByReceipe(String tableName,String msgId,long reaTime,long redDuration, int isReadDestroy,int sate) {
        createTable(tableName);
        LYTDBManager.getInstance().onUpdateMessageByReceipe(SQL_NAME+tableName, msgId,reaTime,redDuration, isReadDestroy,sate);
    }

    /**
     * Reads from the "LYTR" table whose suffix is messageTarget, the same table that
     * transferMessage writes when its localIndex argument equals messageTarget.
     */
    public List<LYTMessage>  queryTransferMessage(String messageTarget){
        return LYTDBManager.getInstance().queryTransferMessage(SQL_NAMER + messageTarget);
    }

    /**
     * createTable runs first so the reset does not depend on the conversation's table already
     * existing.
     */
    public void resetMessageCountById(String tableName) {
        createTable(tableName);
        LYTDBManager.getInstance().resetMessageCountById(SQL_NAME+tableName);
    }

    /**
     * tableName and targetid are passed separately here; only tableName gets the prefix, while
     * localMessage joins the two into one table name.
     */
    public List<LYTMessage> retrievalFile(String tableName,String targetid, int Type) {
        return LYTDBManager.getInstance().retrievalFile(SQL_NAME+tableName,targetid,Type);
    }

    public List<LYTMessage> retrievalMessage(String tableName,String targetid) {
        return LYTDBManager.getInstance().retrievalMessage(SQL_NAME+tableName,targetid);
    }

    public void saveFileLocalPath(String tableName,String mid,String path) {
         LYTDBManager.getInstance().saveFileLocalPath(SQL_NAME+tableName, mid,path);
    }

    public boolean saveLYTMessage(String tableName, LYTMessage lytMessage) {
        return LYTDBManager.getInstance().saveLYTMessage(SQL_NAME+tableName,lytMessage);
    }

    /**
     * The table is created first so getLastMesaageIndex can query it. The index it returns is
     * written into the message's chatIndex before saving, e.g. a returned 57 is stored as
     * chatIndex 57, and the save then goes through saveLYTMessage with the same table.
     */
    public boolean saveSystemMessage(String tableName, LYTMessage lytMessage) {
        createTable(tableName);
        int index= LYTDBManager.getInstance().getLastMesaageIndex(SQL_NAME+tableName);
        lytMessage.getLytObject().setChatIndex(index);
        return saveLYTMessage(tableName,lytMessage);
    }

    /**
     * Source table is SQL_NAME+original, destination is SQL_NAMER+localIndex; target is passed to
     * the manager unprefixed.
     */
    public void transferMessage(String original,String  localIndex,String target){
        LYTDBManager.getInstance().transferMessage(SQL_NAME+original,SQL_NAMER+localIndex,target);
    }

    public void updateAtState(String tableName, String msgId,int atState) {
        LYTDBManager.getInstance().updateAtState(SQL_NAME+tableName,msgId,atState);
    }

    public void updateFileMessageByMessageId(String tableName,LYTMessage lytMessage) {
        LYTDBManager.getInstance().updateFileMessageByMessageId(SQL_NAME+tableName, lytMessage);
    }



    /**
     * Stores the destroy start time and duration for msgId; the table is not created first.
     */
    public void updateReadMessageSecretTimer(String tableName, String msgId, long destroyStartTime,int redder_duration) {
        LYTDBManager.getInstance().updateReadMessageSecretTimer(SQL_NAME+tableName, msgId, destroyStartTime,redder_duration);
    }

    /**按顺序保存消息
     * @param name
     * @param message
     * @return 更新是否成功
     */
    public synchronized boolean updateSyLYTMessage(String name, LYTMessage message){
        // Table name is SQL_NAME + name + message.conversationId(), so the message itself selects
        // the conversation table; synchronized with this instance's other synchronized methods.
        return  LYTDBManager.getInstance().updateSyLYTMessage(SQL_NAME+name+message.conversationId(),message);
    }

    /**
     * Forwards the user info to the manager for the prefixed table; no createTable call first.
     */
    public void updateUserInfo(String tableName, LYTUserInfo lytUserInfo) {
        LYTDBManager.getInstance().updateUserInfo(SQL_NAME+tableName, lytUserInfo);
    }

    /**
     * 根据视频会议的id更新状态
     * @param tableName
     * @param videoID
     * @param state
     */
    public void updateVideoStateByVideoId(String tableName,String videoID,int state) {
            // Passes the prefixed table, video id and new state to the manager; createTable is not
            // called, so the table must already exist.
            LYTDBManager.getInstance().updateVideoStateByVideoId(SQL_NAME + tableName, videoID, state);
    }

    /**
     * Passes msgId and the voice state to the manager; no createTable call first.
     */
    public void updateVoiceReadState(String tableName,String msgId,int state) {
        LYTDBManager.getInstance().updateVoiceReadState(SQL_NAME+tableName, msgId, state);
    }
}
