/*
 * Builds outgoing chat frames as nested JSON arrays and sends them through the MQTT manager. It
 * also receives incoming message events as observer of that MQTT manager and of the file subject,
 * stores them through the conversation manager and forwards them to one registered chat observer.
 * Setup order matters: the constructor registers with the conversation manager, while
 * setMQTTManager and setFileManager must run before any send method, since mqttManager and
 * lytFileSubject stay null until then. Local history reads take two steps: localMessage stores
 * query parameters in fields, and listener later reads them. Most incoming handlers and store
 * updates run on the LYTClient executor, and a revoke is allowed only within a 120000 ms window
 * checked against device or server time.
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTGroupReadModel;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.msg.LYTATMessageInfo;
import com.belritor.lyt.chat.bean.msg.LYTImageMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTNormalFileMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.bean.msg.LYTRetrieva;
import com.belritor.lyt.chat.bean.msg.LYTVoiceMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZATMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZCMDMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZFileReceiptMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZImageMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMassAidesMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZNormalFileMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZReadMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZRevokeMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVideoMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVoiceMessageBody;
import com.belritor.lyt.chat.bean.user.LYTSystemTimeMillis;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.internal.Schedulers;
import com.belritor.lyt.chat.listener.LYTUserInfoListener;
import com.belritor.lyt.chat.manager.callback.LYTChatMessageCallback;
import com.belritor.lyt.chat.manager.callback.LYTRetrievalFileCallback;
import com.belritor.lyt.chat.manager.callback.LYTRetrievalMessageCallback;
import com.belritor.lyt.chat.manager.observer.LYTChatObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.observer.LYTZChatObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.subject.LYTFileSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;
import com.belritor.lyt.chat.manager.subscribeon.RetrievalMessageSubscribeOn;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.manager.util.ImageUtils;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;
import com.belritor.lyt.chat.manager.util.Md5Utils;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;
import com.belritor.lyt.chat.plugins.ObjectHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class LYTZChatManager extends LYTBaseManager implements LYTFunction, LYTZChatObserver, LYTSubject {

    /**
     * Set only by the constructor, and only when it receives a LYTZConversationManager; otherwise
     * it stays null. Nearly every storage read and write in this class goes through it.
     */
    public LYTConversationSubject conversationManager;
    /**
     * Outgoing transport; assigned by setMQTTManager, which also registers this manager for its
     * chat callbacks.
     */
    private LYTMQTTManager mqttManager;
    /**
     * Checks attachments for file, image and voice sends; assigned by setFileManager, which
     * registers this manager as its observer.
     */
    private LYTFileSubject lytFileSubject;
    /**
     * The single downstream observer: registerObserver replaces it and removeObserver clears it,
     * so only the latest registration receives events.
     */
    private LYTChatObserver lytChatObserver;
    /**
     * The fields from to through toBackQuery hold the query that localMessage records and
     * listener(LYTChatMessageCallback) later runs; they persist between calls until overwritten.
     */
    private String to;
    private int start;
    private int count;
    /**
     * Starts at 8, which is neither 0 nor 1, so listener uses the query without a read model until
     * the five-argument localMessage sets one; the four-argument localMessage leaves it untouched.
     */
    private int readModel = 8;
    private boolean toBackQuery;
    /**
     * Revoke window in milliseconds: 120000 ms is two minutes, compared against the message time
     * using either the device clock or the server clock.
     */
    private long time = 120000L;
    /**
     * Joins the app key and a command action into an MQTT topic in sendCMDMessage.
     */
    private final static String TOPIC_SEPARATOR = "/";
    private Context context;
    private LYTUserInfoListener userInfoListener;//用于更新消息名称和头像

    /**
     * Only a LYTZConversationManager is accepted, and this manager then registers itself as that
     * manager's observer. With any other subject the field stays null and nothing is registered.
     */
    public LYTZChatManager(LYTConversationSubject conversationManager) {
        if (conversationManager instanceof LYTZConversationManager) {
            this.conversationManager = (LYTZConversationManager) conversationManager;
            this.conversationManager.registerObserver(this);
        }
    }

    /**
     * 获取指令json
     */
    private String getCMDJsonString(LYTMessage mesage, LYTZCMDMessageBody lytzcmdMessageBody) {
        // Produces [[messageType],[to, content]]. For a command of type "x" to recipient "u2" with
        // content "c", the result is [["x"],["u2","c"]]. The recipient comes from the wrapped
        // message and the content from the passed command body.
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayProtocol = new JSONArray();
        JSONArray jsonArrayPayload = new JSONArray();
        jsonArray.put(jsonArrayProtocol);
        jsonArray.put(jsonArrayPayload);
        LYTZMessage lytzMesage = mesage.getLytObject();
        //request元素的作用是存放客户端信息或描述、请求的功能两个部分。
        jsonArrayProtocol.put(lytzMesage.getLytzMessageBody().getMessageType()); //功能码
        //content元素是请求的载体。
        jsonArrayPayload.put(lytzMesage.getTo());
        jsonArrayPayload.put(lytzcmdMessageBody.getContent());
        return jsonArray.toString();
    }

    /**
     * 请求参数字符串
     */
    private String getJsonString(LYTMessage mesage) {
        // The frame is a two-element array: a protocol array holding one function code, and a
        // payload array. The payload has eleven fixed fields, then a type-dependent body entry,
        // then the attr entry, thirteen entries in all. Receivers read by position, so the order
        // of the put calls below must not change.
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayProtocol = new JSONArray();
        JSONArray jsonArrayPayload = new JSONArray();
        jsonArray.put(jsonArrayProtocol);
        jsonArray.put(jsonArrayPayload);
        LYTZMessage lytzMesage = mesage.getLytObject();
        //request元素的作用是存放客户端信息或描述、请求的功能两个部分。
        String messageType = lytzMesage.getLytzMessageBody().getMessageType();
        // The type is translated through MesgUtils; when the mapping yields null or an empty
        // string, the raw message type is sent unchanged.
        String mappedType = MesgUtils.getMessageType(messageType);
        jsonArrayProtocol.put(mappedType == null || TextUtils.isEmpty(mappedType) ? messageType : mappedType); //功能码
        //content元素是请求的载体。
        jsonArrayPayload.put(lytzMesage.getChatType());
        jsonArrayPayload.put(lytzMesage.getOs());
        jsonArrayPayload.put(lytzMesage.getIsDestroy());
        jsonArrayPayload.put(lytzMesage.getIsRead());
        jsonArrayPayload.put(lytzMesage.getMsgId());
        jsonArrayPayload.put(LYTPlugins.getChatConfigPrivate().getAppkey());
        jsonArrayPayload.put(lytzMesage.getFromId());
        jsonArrayPayload.put(lytzMesage.getTo());
        jsonArrayPayload.put(lytzMesage.getConversationId());
        jsonArrayPayload.put(0);//此处值为0
        jsonArrayPayload.put(lytzMesage.getMsgTime());
        // Each branch casts the body to the class for its type, so a message whose type name and
        // body class disagree fails here with a ClassCastException.
        if (LYTMessage.Type.TXT.getName().equals(messageType)) {
            LYTZTextMessageBody lytzTxetMessageBody = (LYTZTextMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(lytzTxetMessageBody.getText());
        } else if (LYTMessage.Type.IMAGE.getName().equals(messageType)) {
            LYTZImageMessageBody lytzImageMessageBody = (LYTZImageMessageBody) mesage.getLytObject().getLytzMessageBody();
            // The local URL and path are blanked on the body object returned by getLytzMessageBody
            // before it is serialized, so no device-local location enters the frame; the voice and
            // file branches below do the same.
            lytzImageMessageBody.setLocalUrl("");
            lytzImageMessageBody.setLocalPath("");
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzImageMessageBody));
        } else if (LYTMessage.Type.VOICE.getName().equals(messageType)) {
            LYTZVoiceMessageBody lytzVoiceMessageBody = (LYTZVoiceMessageBody) mesage.getLytObject().getLytzMessageBody();
            lytzVoiceMessageBody.setLocalUrl("");
            lytzVoiceMessageBody.setLocalPath("");
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzVoiceMessageBody));
        } else if (LYTMessage.Type.FILE.getName().equals(messageType)) {
            LYTZNormalFileMessageBody lytzNormalFileMessageBody = (LYTZNormalFileMessageBody) mesage.getLytObject().getLytzMessageBody();
            lytzNormalFileMessageBody.setLocalUrl("");
            lytzNormalFileMessageBody.setLocalPath("");
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzNormalFileMessageBody));
        } else if (LYTMessage.Type.MULTI_VIDEO.getName().equals(messageType)) {
            LYTZVideoMessageBody lytzVideoMessageBody = (LYTZVideoMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzVideoMessageBody));
        } else if (LYTMessage.Type.AT.getName().equals(messageType)) {
            LYTZATMessageBody lytzATMessageBody = (LYTZATMessageBody) mesage.getLytObject().getLytzMessageBody();
            // Only the list of AT entries is serialized, not the whole body.
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzATMessageBody.getLytatMessageInfos()));
        } else if (LYTMessage.Type.FILE_RECIPT.getName().equals(messageType)) {
            LYTZFileReceiptMessageBody lytzFileReceiptMessageBody = (LYTZFileReceiptMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(lytzFileReceiptMessageBody.getText());
        } else if (LYTMessage.Type.MASSAIDES.getName().equals(messageType)) {
            LYTZMassAidesMessageBody lytzMassAidesMessageBody = (LYTZMassAidesMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(lytzMassAidesMessageBody.getText());
        } else if (LYTMessage.Type.READMODELABNOMAL.getName().equals(messageType)) {
            jsonArrayPayload.put("");
        } else if (LYTMessage.Type.READMODELNOMAL.getName().equals(messageType)) {
            jsonArrayPayload.put("");
        } else if (LYTMessage.Type.READMODELCLEAR.getName().equals(messageType)) {
            jsonArrayPayload.put("");
        } else if (LYTMessage.Type.READ_RECEIPT.getName().equals(messageType)) {
            LYTZReadMessageBody lytzReadMessageBody = (LYTZReadMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzReadMessageBody));
        } else if (LYTMessage.Type.REVOKE.getName().equals(messageType)) {
            LYTZRevokeMessageBody lytzRevokeMessageBody = (LYTZRevokeMessageBody) mesage.getLytObject().getLytzMessageBody();
            jsonArrayPayload.put(LYTGsonUtil.toJsonString(lytzRevokeMessageBody));
        } else {
            jsonArrayPayload.put("");
        }
        // A null attr is replaced by an empty string for the same reason: the payload keeps its
        // fixed length of thirteen entries.
        if (lytzMesage.getAttr() == null) {
            jsonArrayPayload.put("");
        } else {
            jsonArrayPayload.put(lytzMesage.getAttr());
        }

        return jsonArray.toString();

    }

    /**
     * 拉取离线消息
     */
    private String getOfflineMessage(List<String> sessionList) {
        // Requests offline messages for the given sessions: function code "0002", payload [appkey,
        // userId, "3", session list]. LYTGsonUtil serializes the session list into a single JSON
        // string instead of nesting it as an array.
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayProtocol = new JSONArray();
        JSONArray jsonArrayPayload = new JSONArray();
        jsonArray.put(jsonArrayProtocol);
        jsonArray.put(jsonArrayPayload);

        // 拉取离线消息
        jsonArrayProtocol.put("0002"); //功能码
        //content元素是请求的载体。
        jsonArrayPayload.put(LYTPlugins.getChatConfigPrivate().getAppkey());
        jsonArrayPayload.put(LYTPlugins.getChatConfigPrivate().getUserId());
        jsonArrayPayload.put("3");
        jsonArrayPayload.put(LYTGsonUtil.toJsonString(sessionList));

        return jsonArray.toString();

    }

    /**
     * Builds the search request shared by retrievalFile and retrievalMessage. A one-to-one chat
     * (ChatType.Chat) is stored under the hashed id from createSessionId, so the peer id is
     * converted before searching; group and other types use the session id as given.
     * ObjectHelper.requireNonNull checks the scheduler before anything is built.
     */
    private LYTZChatManager retrievalMessageSubscribeOn(Scheduler schedule, int chatType, String sessionId, int fileType, String contain, boolean isFile) {
        ObjectHelper.requireNonNull(schedule, "scheduler");
        LYTRetrieva retrieva = new LYTRetrieva();
        retrieva.setText(contain);
        retrieva.setFile(isFile);
        retrieva.setFileType(fileType);
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            retrieva.setToId(createSessionId(getUserId(), sessionId));
        } else {
            retrieva.setToId(sessionId);
        }
        return LYTPlugins.onAssembly(new RetrievalMessageSubscribeOn(schedule, retrieva, conversationManager));
    }

    //发送通知回执
    private void sendReceiveMessage(LYTMessage messgae, String messageIds) {
        // Builds the frame with getReadJsonString from the base manager and sends it on the MQTT
        // receive channel, unlike sendReadMaxMessage, which uses the read channel.
        String jsonString = getReadJsonString(messgae, messageIds);
        Log.e("sendReceiveMessage", "::" + jsonString);
        mqttManager.sendReceiveMessage(jsonString);
    }

    private void sendRevokeMessage(LYTMessage lytMessage) {
        // Builds a revoke notice that names the original message id and recipient, copies its chat
        // type and conversation, and sets the current user as sender. It is sent through the chat
        // manager obtained from LYTClient, not directly through mqttManager.
        LYTMessage message_Revoke = LYTMessage.createRevokeSendMessage(lytMessage.getMsgId(), lytMessage.getTo());
        message_Revoke.setChatType(lytMessage.getChatType().ordinal());
        message_Revoke.setFromId(getUserId());
        message_Revoke.setConversationId(lytMessage.conversationId());
        LYTClient.get().getChatManager().sendRevokeMessage(message_Revoke);
    }

    /**
     * Hands the listener, after the plugin hook, to subscribeActual.
     *
     * @param s   the listener to subscribe
     * @param <T> the type of the items delivered to the listener
     */
    @SuppressWarnings("unchecked")
    private <T> void subscribe(LYTListener<T> s) {
        ObjectHelper.requireNonNull(s, "s is null");

        // A NullPointerException passes through unchanged. Any other Throwable from the plugin
        // hook or subscribeActual becomes the cause of a new NullPointerException, so callers only
        // ever see that one exception type.
        try {
            subscribeActual(LYTPlugins.onSubscribe(s));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    /**
     * The stored table name is the getSqlName() prefix followed by the session id; the returned
     * count comes straight from the conversation manager.
     */
    public int clearDeletableSecret(String sessionId) {
        return conversationManager.clearDeletableSecret(getSqlName() + sessionId);
    }

    /**
     * Clears the local burn-after-reading messages, then tells the other side with a
     * READMODELCLEAR read-model message. The local key for a one-to-one chat is the
     * createSessionId hash, but the outgoing message carries the raw sessionId, so callers pass
     * the peer id, not the hash.
     */
    public void clearEphemeralityMessage(int chatType, String sessionId) {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            conversationManager.clearEphemeralityMessage(createSessionId(getUserId(), sessionId));
        } else {
            conversationManager.clearEphemeralityMessage(sessionId);
        }
        LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELCLEAR.getName(), chatType, sessionId);
        LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
    }

    /**
     * Works like the two-argument form, but only the messages that
     * deleEphemeralityMessageByChatIndex matches for chatIndex are removed locally; the clear
     * notice sent afterward is identical.
     */
    public void clearEphemeralityMessage(int chatType, String sessionId, long chatIndex) {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            conversationManager.deleEphemeralityMessageByChatIndex(createSessionId(getUserId(), sessionId), chatIndex);
        } else {
            conversationManager.deleEphemeralityMessageByChatIndex(sessionId, chatIndex);
        }
        LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELCLEAR.getName(), chatType, sessionId);
        LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
    }

    public void clearMessage(String sid) {
        conversationManager.clearMessage(sid);
    }

    /**
     * Sends a READMODELNOMAL read-model message for the session; local storage is not touched
     * here.
     */
    public void closeEphemerality(int chatType, String sessionId) {
        LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELNOMAL.getName(), chatType, sessionId);
        LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
    }

    /**
     * Orders two ids by their letters and digits only: the longer stripped string is larger, and
     * strings of equal length are compared character by character by code value. For "u-200" and
     * "31", the stripped forms "u200" and "31" have lengths 4 and 2, so the result is 1. Identical
     * stripped strings also give 1, so this method never returns 0.
     */
    public int compare(String str1, String str2) { //字符串大小比较
        // 只保留数字和字母
        String tempStr1 = str1.replaceAll("[^0-9a-zA-Z]", "");
        String tempStr2 = str2.replaceAll("[^0-9a-zA-Z]", "");
        // 比较大小
        if (tempStr1.length() > tempStr2.length()) {
            return 1;
        } else if (tempStr1.length() < tempStr2.length()) {
            return -1;
        } else {
            // 字符串长度一致的时候,逐个比较字符
            char[] first = tempStr1.toCharArray();
            char[] second = tempStr2.toCharArray();
            for (int i = 0; i < first.length; i++) {
                if (first[i] < second[i])
                    return -1;
                else if (first[i] > second[i])
                    return 1;
            }

            return 1;
        }
    }

    /**
     * Gives both participants the same conversation id by hashing the two ids in a fixed order,
     * with the one that compare ranks lower first. For users "200" and "31", compare("200","31")
     * is 1, so the hash input is "31200"; from the other side compare("31","200") is -1, which
     * also hashes "31200".
     */
    public String createSessionId(String currentUserId, String otherId) {
        if (compare(currentUserId, otherId) > 0) {
            return Md5Utils.md5Hex(otherId + currentUserId);
        } else {
            return Md5Utils.md5Hex(currentUserId + otherId);
        }
    }

    /**
     * Acts only for group chats and does nothing for any other chat type. Unlike
     * clearEphemeralityMessage, it uses the session id directly as the local key.
     */
    public void deleteEphemeralityMessage(int chatType, String sessionId) {
        if (chatType == LYTMessage.ChatType.GroupChat.ordinal()) {
            conversationManager.clearEphemeralityMessage(sessionId);
            LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELCLEAR.getName(), chatType, sessionId);
            LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
        }
    }

    /**
     * Group-only variant limited to the messages matched by chatIndex; it sends the same
     * READMODELCLEAR notice.
     */
    public void deleteEphemeralityMessage(int chatType, String sessionId, long chatIndex) {
        if (chatType == LYTMessage.ChatType.GroupChat.ordinal()) {
            conversationManager.deleEphemeralityMessageByChatIndex(sessionId, chatIndex);
            LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELCLEAR.getName(), chatType, sessionId);
            LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
        }
    }

    /**
     * Runs the query on the LYTClient executor, and the calling thread blocks in get until it
     * finishes; a failure inside the task surfaces as ExecutionException. Only AT bodies are
     * considered. An entry typed "1111" keeps the message, and an entry typed "1112" keeps it only
     * when its id list is non-empty and contains the current user.
     */
    public List<LYTMessage> getATMessageByATState(final String toId, final int atState) throws ExecutionException, InterruptedException {
        Future<Object> submit = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<LYTMessage> lytMessageList = new ArrayList<>();
                for (LYTMessage lytMessage : conversationManager.getATMessageByATState(toId, atState)) {
                    LYTZMessageBody lytzMessageBody = lytMessage.getLytObject().getLytzMessageBody();
                    if (lytzMessageBody instanceof LYTZATMessageBody) {
                        LYTZATMessageBody lytzatMessageBody = (LYTZATMessageBody) lytzMessageBody;
                        for (LYTATMessageInfo lytatMessageInfo : lytzatMessageBody.getLytatMessageInfos()) {
                            if (lytatMessageInfo.getType().equals("1111")) {
                                lytMessageList.add(lytMessage);
                            } else if (lytatMessageInfo.getType().equals("1112")) {
                                if (lytatMessageInfo.getIds() != null && lytatMessageInfo.getIds().size() > 0) {
                                    if (lytatMessageInfo.getIds().contains(getUserId())) {
                                        lytMessageList.add(lytMessage);
                                    }
                                }
                            }
                        }
                    }
                }
                return lytMessageList;
            }
        });
        return (List<LYTMessage>) submit.get();
    }

    /**
     * Returns the stored AT messages for the state without the type and recipient filtering of
     * getATMessageByATState, and likewise blocks on the executor result.
     */
    public List<LYTMessage> getATMessageByATState2(final String toId, final int atState) throws ExecutionException, InterruptedException {
        Future<Object> submit = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return conversationManager.getATMessageByATState(toId, atState);
            }
        });
        return (List<LYTMessage>) submit.get();
    }

    /**
     * Gives subclasses the listener used to fill in sender names and icons.
     */
    protected LYTUserInfoListener getLYTUserInfoListener() {
        return this.userInfoListener;
    }

    /**
     * 返回最新的聊天消息
     */
    public void listener(final LYTChatMessageCallback<List<LYTMessage>> callback) {
        // Needs a prior localMessage call, because it reads the to, start, count and toBackQuery
        // fields set there. With readModel 0 or 1 the query includes the read model; any other
        // value, including the initial 8, uses the overload without it. The work goes to the
        // LYTClient executor, which posts it to the base manager's handler, so both the query and
        // onSuccess run on the handler's thread.
        if (readModel != 0 && readModel != 1) { //0普通 1阅后
            LYTClient.get().execute(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<LYTMessage> lytMessageList = conversationManager.localMessage(to, start, count, toBackQuery);
                            callback.onSuccess(lytMessageList);
                        }
                    });
                }
            });
        } else {
            LYTClient.get().execute(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<LYTMessage> lytMessageList = conversationManager.localMessage(to, start, count, readModel, toBackQuery);
                            callback.onSuccess(lytMessageList);
                        }
                    });
                }
            });
        }
    }

    /**
     * File search results; the callback goes through subListener and subscribe, like the message
     * variant below.
     */
    public void listener(LYTRetrievalFileCallback<List<LYTMessage>> callback) {
        subListener(callback);
    }

    /**
     * Search results for text retrieval, passed through subListener and subscribe.
     */
    public void listener(LYTRetrievalMessageCallback<List<LYTMessage>> callback) {
        subListener(callback);
    }

    /**
     * Records the query without changing readModel and returns this so that listener can be
     * chained; a read model set earlier by the other overload stays in effect.
     */
    public LYTZChatManager localMessage(String to, int start, int count, boolean toBackQuery) {
        this.to = to;
        this.start = start;
        this.count = count;
        this.toBackQuery = toBackQuery;
        return this;
    }

    /**
     * readModel comes second here, before start and count, which differs from the order of the
     * fields.
     */
    public LYTZChatManager localMessage(String to, int readModel, int start, int count, boolean toBackQuery) {
        this.to = to;
        this.readModel = readModel;
        this.start = start;
        this.count = count;
        this.toBackQuery = toBackQuery;
        return this;
    }

    @Override
    public void onCMDMessage(String string, LYTMessage lytMessage) {
        // Command messages are forwarded only when an observer is registered.
        if (lytChatObserver != null) {
            lytChatObserver.onCmdMessageReceived(string, lytMessage);
        }
    }

    @Override
    public void onChatMessageState(LYTMessage lytMessage, int code) {
        // Passes a send state code on to the observer; onSendSuccessMesage reaches the observer
        // through here.
        if (lytChatObserver != null) {
            lytChatObserver.onChatMessageState(lytMessage, code);
        }
    }

    @Override
    public void onChatOffLineMessage(final LYTMessage lytMessage) {
        // Handles an offline message on the calling thread, unlike the online handlers. The
        // conversation is saved first, then the message under the getSqlName() prefix plus
        // conversation id. The observer is told even when saveLYTMessage reports false, and a null
        // message is ignored.
        if (lytMessage != null) {
            String sqlPrfex = getSqlName() + lytMessage.conversationId();
            conversationManager.saveConversation(lytMessage);
            conversationManager.saveLYTMessage(sqlPrfex, lytMessage);
            if (lytChatObserver != null) {
                lytChatObserver.onChatOffLineMessage(lytMessage);
            }
        }
    }

    @Override
    public final void onChatRoomChatMessage(final LYTMessage lytMessage) {
        // Every room message sent by the current user is dropped. Other messages get name and icon
        // from userInfoListener when it returns a user, are saved, and reach the observer only
        // when saveLYTMessage returns true. Everything after the sender check runs on the
        // LYTClient executor.
        if (lytMessage.getFrom().equals(getUserId())) {
            return;
        }
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                if (LYTZChatManager.this.userInfoListener != null) {
                    LYTUserInfo lytUserInfo = LYTZChatManager.this.userInfoListener.onUserName(lytMessage.getFrom());
                    if (lytUserInfo != null) {
                        lytMessage.getLytObject().setName(lytUserInfo.name);
                        lytMessage.getLytObject().setIocn(lytUserInfo.iocn);
                    }
                }
                String sqlPrfex = getSqlName() + lytMessage.conversationId();
                conversationManager.saveConversation(lytMessage);
                if (conversationManager.saveLYTMessage(sqlPrfex, lytMessage)) {
                    if (lytChatObserver != null) {
                        lytChatObserver.onMessageReceived(lytMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onCustomMessage(String string, LYTMessage lytMessage) {
        // Custom messages share the onCmdMessageReceived callback with command messages.
        lytChatObserver.onCmdMessageReceived(string, lytMessage);
    }

    @Override
    public void onDeleteMessageInBurn(LYTMBaseBean bean) {
        // Only LYTMResult beans are handled; their session id selects which burn-after-reading
        // messages are cleared.
        if (conversationManager != null && bean instanceof LYTMResult) {
            LYTMResult messResult = (LYTMResult) bean;
            conversationManager.clearEphemeralityMessage(messResult.getSessionId());
        }
    }

    @Override
    public void onFileReceipMessage(LYTMessage lytMessage) {
        // Stored as a system message under the bare conversation id, without the getSqlName()
        // prefix used for chat messages, on the calling thread. The observer receives it through
        // onMessageReceived.
        if (lytMessage != null) {
            conversationManager.saveConversation(lytMessage);
            conversationManager.saveSystemMessage(lytMessage.conversationId(), lytMessage);
            if (lytChatObserver != null) {
                lytChatObserver.onMessageReceived(lytMessage);
            }
        }
    }

    @Override
    public void onGroupChatMessage(final LYTMessage lytMessage) {
        // Own messages with OS value 3 are dropped, and own messages with any other OS value are
        // kept but marked read by setting isRead to 1 before storage. All messages then go through
        // the same enrich, save and notify steps as onSimpleChatMessage on the executor. After
        // that, updateVideoCallType gives a matching video entry the room status carried by the
        // message.
        if (lytMessage.getFrom().equals(getUserId())) {
            if (lytMessage.getOS() == 3) {
                return;
            }
        }
        if (lytMessage.getFrom().equals(getUserId())) {
            lytMessage.getLytObject().setIsRead(1);
        }
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                if (LYTZChatManager.this.userInfoListener != null) {
                    LYTUserInfo lytUserInfo = LYTZChatManager.this.userInfoListener.onUserName(lytMessage.getFrom());
                    if (lytUserInfo != null) {
                        lytMessage.getLytObject().setName(lytUserInfo.name);
                        lytMessage.getLytObject().setIocn(lytUserInfo.iocn);
                    }
                }
                String sqlPrfex = getSqlName() + lytMessage.conversationId();
                conversationManager.saveConversation(lytMessage);
                if (conversationManager.saveLYTMessage(sqlPrfex, lytMessage)) {
                    if (lytChatObserver != null) {
                        lytChatObserver.onMessageReceived(lytMessage);
                    }
                }
                updateVideoCallType(lytMessage);
            }
        });
    }

    @Override
    public void onGroupChatModeBurn(LYTMBaseBean bean) {
        // Switches a group into burn mode: the ephemerality flag is set to 1, then messages are
        // removed using the max index from the LYTGroupReadModel content. The content is cast
        // without a check, so it must hold that type.
        if (conversationManager != null) {
            if (bean instanceof LYTMResult) {
                LYTMResult lytmResult = (LYTMResult) bean;
                conversationManager.setGroupEphemerality(lytmResult.getSessionId(), 1, lytmResult.getSessionId());
                LYTGroupReadModel lytGroupReadModel = (LYTGroupReadModel) lytmResult.getContent();
                conversationManager.deleEphemeralityMessageByChatIndex(lytmResult.getSessionId(), lytGroupReadModel.getMaxIndex());
            }
        }
    }

    @Override
    public void onGroupChatModeNorml(LYTMBaseBean bean) {
        // Returns a group to normal mode: clearEphemeralityMessage2 clears the burn-after-reading
        // messages before the flag is set to 0.
        if (conversationManager != null) {
            if (bean instanceof LYTMResult) {
                LYTMResult lytmResult = (LYTMResult) bean;
                conversationManager.clearEphemeralityMessage2(lytmResult.getSessionId());
                conversationManager.setGroupEphemerality(lytmResult.getSessionId(), 0, lytmResult.getSessionId());
            }
        }
    }

    @Override
    public void onLawyerGiftMessage(LYTMessage lytMessage) {
        // Gift, order and system messages all share the one-to-one pipeline of
        // onSimpleChatMessage.
        onSimpleChatMessage(lytMessage);
    }

    @Override
    public void onLawyerOrderMessage(LYTMessage lytMessage) {
        onSimpleChatMessage(lytMessage);
    }

    @Override
    public void onLawyerSystemMessage(LYTMessage lytMessage) {
        onSimpleChatMessage(lytMessage);
    }

    @Override
    public void onMassAidesMessage(final LYTMessage lytMessage) {
        // The observer is told before storage, because the save runs later on the executor; a
        // reader querying the store right away may not find the message yet. The conversation is
        // saved with the extra argument "900000".
        if (lytChatObserver != null) {
            lytChatObserver.onMassAidesMessage(lytMessage);
        }
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                String sqlPrfex = getSqlName() + lytMessage.conversationId();
                conversationManager.saveLYTMessage(sqlPrfex, lytMessage);
                conversationManager.saveConversation(lytMessage, "900000");
            }
        });
    }

    @Override
    public void onMessageReceipe(final LYTReceiptMessage lytReceiptMessage) {
        // Marks the stored message named in the receipt with flag 1 on the client executor; the
        // table is the getSqlName() prefix plus the receipt's session id.
        LYTPlugins.getClient().execute(new Runnable() {
            @Override
            public void run() {
                String sqlPrfex = getSqlName() + lytReceiptMessage.getSessionId();
                conversationManager.onUpdateMessageByReceipe(sqlPrfex, lytReceiptMessage, 1);
            }
        });
    }

    @Override
    public void onReadReceiptMessage(LYTMessage lytMessage) {
        // A read receipt removes the message named by its body's messageId from storage before the
        // observer is told, all on the calling thread.
        LYTZReadMessageBody lytzReadMessageBody = (LYTZReadMessageBody) lytMessage.getLytObject().getLytzMessageBody();
        conversationManager.deleteMesaageByLYTMessage(lytMessage, lytzReadMessageBody.getMessageId());
        lytChatObserver.onReadMessage(lytMessage);
    }

    @Override
    public void onResponseErrorFile(LYTMessage lytMessagea, Throwable e) {
        // An upload or file check failure is treated as a failed send; the throwable itself is not
        // used.
        onSendErrorMesage(lytMessagea);
    }

    @Override
    public void onResponseErrorFile(Throwable e) {
    }

    @Override
    public void onResponseFile(LYTMessage lytMessage) {
        // Runs when the file subject reports a finished file: the stored file message is updated
        // first, then sendMessage builds and sends the regular frame.
        conversationManager.updateFileMessageByMessageId(getSqlName() + lytMessage.conversationId(), lytMessage);
        sendMessage(lytMessage);
    }

    @Override
    public void onRevokeMessage(final LYTMessage lytMessage, final int sate) {
        // Within this class sate is 0 for a local-only revoke, 1 after the revoke notice was sent
        // and 3 after sending it failed. A message with a revoke body names the original by
        // messageId. Any other message is the original itself; it is reported to the observer with
        // its own isRead, and storage is not changed.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                LYTZMessageBody lytzMessageBody = lytMessage.getLytObject().getLytzMessageBody();
                if (lytzMessageBody instanceof LYTZRevokeMessageBody) {
                    LYTZRevokeMessageBody lytzRevokeMessageBody = (LYTZRevokeMessageBody) lytzMessageBody;
                    LYTMessage oldMessage = null;
                    // Only with sate 1 is the notice marked read and saved into the conversation.
                    // The original is read before the delete below, so that its isRead can still
                    // be passed on; with sate 0 or 3, isRead stays 0.
                    if (sate == 1) {
                        lytMessage.getLytObject().setIsRead(1);
                        String sql = getSqlName() + lytMessage.conversationId();
                        oldMessage = conversationManager.getMessageByMessageId(lytMessage.conversationId(), lytzRevokeMessageBody.getMessageId());
                        conversationManager.saveLYTMessage(sql, lytMessage);
                    }
                    int isRead = 0;
                    if (oldMessage != null) {
                        isRead = oldMessage.getLytObject().getIsRead();
                    }
                    // The observer is notified only when the original was actually deleted, so a
                    // repeated revoke for a message that is no longer stored stays silent.
                    if (conversationManager.deleteMesaageByMessgeId(lytMessage.conversationId(), lytzRevokeMessageBody.getMessageId())
                            && lytChatObserver != null) {
                        lytChatObserver.onRevokeMessage(lytMessage, sate, isRead);
                    }
                } else {
                    lytChatObserver.onRevokeMessage(lytMessage, sate, lytMessage.getLytObject().getIsRead());
                }
            }
        });

    }

    @Override
    public void onSendErrorMesage(final LYTMessage lytMessage) {
        // On the client executor, a failed revoke notice goes through onRevokeMessage with sate 3,
        // which still deletes the original locally and reports isRead 0. A failed read receipt
        // hands the message it names to transferMessage. In every case the message is then marked
        // SEND_ERROR, its state is stored and the observer is told.
        LYTPlugins.getClient().execute(new Runnable() {
            @Override
            public void run() {
                LYTZMessageBody lytzMessageBody = lytMessage.getLytObject().getLytzMessageBody();
                if (lytzMessageBody instanceof LYTZRevokeMessageBody) {
                    onRevokeMessage(lytMessage, 3);
                }
                if (lytzMessageBody instanceof LYTZReadMessageBody) {
                    conversationManager.transferMessage(lytMessage.conversationId(), ((LYTZReadMessageBody) lytzMessageBody).getMessageId());
                }
                lytMessage.setSendSate(LYTChatManager.SendState.SEND_ERROR.ordinal());
                String sqlprex = getSqlName() + lytMessage.conversationId();
                conversationManager.onUpdateMessageByReceipe(sqlprex, lytMessage);
                lytChatObserver.onChatMessageState(lytMessage, LYTChatManager.SendState.SEND_ERROR.ordinal());
            }
        });
    }

    @Override
    public void onSendSuccessMesage(final LYTMessage lytMessage) {
        // On success, a revoke notice goes through onRevokeMessage with sate 1, which saves the
        // notice and deletes the original. Every successful message is then marked SEND_SUCCESS,
        // stored, and reported through onChatMessageState, which skips a missing observer.
        LYTPlugins.getClient().execute(new Runnable() {
            @Override
            public void run() {
                if (lytMessage.getLytObject().getLytzMessageBody() instanceof LYTZRevokeMessageBody) {
                    onRevokeMessage(lytMessage, 1);
                }
                lytMessage.setSendSate(LYTChatManager.SendState.SEND_SUCCESS.ordinal());
                String sql = getSqlName() + lytMessage.conversationId();
                conversationManager.onUpdateMessageByReceipe(sql, lytMessage);
                onChatMessageState(lytMessage, lytMessage.getSendState());
            }
        });
    }

    @Override
    public void onSimpleChatMessage(final LYTMessage lytMessage) {
        // One-to-one pipeline: own messages with OS value 3 are dropped, and other own messages
        // are stored as read (isRead 1). On the executor, the sender's name and icon are filled in
        // when userInfoListener returns a user, the conversation is saved, and the observer is
        // told only when saveLYTMessage returns true.
        if (lytMessage.getFrom().equals(getUserId())) {
            if (lytMessage.getOS() == 3) {
                return;
            }
        }
        if (lytMessage.getFrom().equals(getUserId())) {
            lytMessage.getLytObject().setIsRead(1);
        }
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                if (LYTZChatManager.this.userInfoListener != null) {
                    LYTUserInfo lytUserInfo = LYTZChatManager.this.userInfoListener.onUserName(lytMessage.getFrom());
                    if (lytUserInfo != null) {
                        lytMessage.getLytObject().setName(lytUserInfo.name);
                        lytMessage.getLytObject().setIocn(lytUserInfo.iocn);
                    }
                }

                String sqlPrfex = getSqlName() + lytMessage.conversationId();
                conversationManager.saveConversation(lytMessage);
                if (conversationManager.saveLYTMessage(sqlPrfex, lytMessage)) {
                    if (lytChatObserver != null) {
                        lytChatObserver.onMessageReceived(lytMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onSyChatMessage(final LYTMessage lytMessage) {
        // The update runs on the client executor, and the observer is told only when
        // updateSyLYTMessage returns true.
        LYTPlugins.getClient().execute(new Runnable() {
            @Override
            public void run() {
                if (conversationManager.updateSyLYTMessage(lytMessage)) {
                    lytChatObserver.onSyChatMessage();
                }
            }
        });
    }

    @Override
    public void onUserState(LYTBaseBean bean) {
        // User state beans are passed on unchanged when an observer is registered.
        if (lytChatObserver != null) {
            lytChatObserver.onUserState(bean);
        }
    }

    public void openEphemerality(int chatType, String sessionId) {
        // Sends a READMODELABNOMAL read-model message; like closeEphemerality, it leaves local
        // storage alone.
        LYTMessage lytMessage = LYTMessage.createReadModelMessage(LYTMessage.Type.READMODELABNOMAL.getName(), chatType, sessionId);
        LYTClient.get().getChatManager().sendGroupReadModelMessage(lytMessage);
    }

    @Override
    public void registerObserver(LYTObserver ca) {
        // Only LYTChatObserver instances are kept; anything else is ignored and the current
        // observer stays.
        if (ca instanceof LYTChatObserver) {
            lytChatObserver = (LYTChatObserver) ca;
        }
    }

    @Override
    public void removeObserver(LYTObserver o) {
        // Clears the observer whatever o is, even when a different observer was registered.
        this.lytChatObserver = null;
    }

    public void resetMessageCountById(String sessionId) {
        // If the session has a highest-index message, a read-max receipt with an empty messageIds
        // string is sent for it before the local unread count is reset; a session without one only
        // has its count reset.
        LYTMessage lytmLYTMessage = conversationManager.getLYTMessageMaxIndexById(sessionId);
        if (lytmLYTMessage != null) {
            sendReadMaxMessage(lytmLYTMessage, "");
        }
        conversationManager.resetMessageCountById(sessionId);
    }

    public LYTZChatManager retrievalFile(int chatType, String sessionId, int fileType, String contain) {
        // Searches files of fileType in the session on the io scheduler, using contain as the
        // search text and isFile true.
        return retrievalMessageSubscribeOn(Schedulers.io(), chatType, sessionId, fileType, contain, true);
    }

    public LYTZChatManager retrievalMessage(int chatType, String sessionId, String contain) {
        // Text search uses the fixed file type 108 with isFile false.
        return retrievalMessageSubscribeOn(Schedulers.io(), chatType, sessionId, 108, contain, false);
    }

    public void revokeMessage(final LYTMessage lytMessage) {
        // Decides between a local-only revoke and sending a revoke notice. The stored success
        // value is read on the executor while this thread blocks, and if that read fails the value
        // stays 0. A message whose send failed is only revoked locally. With success value 0 the
        // device clock decides; otherwise the server time is fetched. Example: msgTime 1,000,000
        // and a clock of 1,130,000 give 130,000 ms, above 120,000, so only the local revoke runs;
        // at 1,100,000 the notice is sent.
        Future<Object> submit = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return conversationManager.getSuccess(lytMessage.conversationId(), lytMessage.getMessageId());
            }
        });
        int issucess = 0;
        try {
            issucess = (int) submit.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (lytMessage.getSendState() == LYTChatManager.SendState.SEND_ERROR.ordinal()) {
            onRevokeMessage(lytMessage, 0);
        } else {
            if (issucess == 0) {
                if (System.currentTimeMillis() - lytMessage.getMsgTime() > time) {
                    // 超过两分钟不能在撒回会话
                    onRevokeMessage(lytMessage, 0);
                } else {
                    sendRevokeMessage(lytMessage);
                }
            } else {
                // A failed time request reports sate 3, and a response that cannot be parsed
                // reports sate 0; neither sends a notice. A parsed server time goes through the
                // same two-minute check.
                LYTPlugins.getApi().getSystemCurrentTime().enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable error) {
                        onRevokeMessage(lytMessage, 3);
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String responseObj) {
                        LYTHttpPlugins.serializationObjects2(responseObj, LYTSystemTimeMillis.class,
                                new LYTHttpPlugins.OnResponseListener<LYTSystemTimeMillis>() {
                                    @Override
                                    public void onResponseError(Throwable throwable) {
                                        onRevokeMessage(lytMessage, 0);
                                    }

                                    @Override
                                    public void onResponseSuccess(LYTSystemTimeMillis lytSystemTimeMillis) {
                                        if (lytSystemTimeMillis.getSystemCurrentTime() - lytMessage.getMsgTime() > time) {
                                            // 超过两分钟不能在撒回会话
                                            onRevokeMessage(lytMessage, 0);
                                        } else {
                                            sendRevokeMessage(lytMessage);
                                        }
                                    }
                                });

                    }
                });
            }
        }
    }

    public void revokeMessage(final String sessionId, final String mesageId) {
        // Makes the same decision as revokeMessage(LYTMessage), but first loads the message by
        // session and message id on the executor and returns early when none is stored. The
        // success value comes from the loaded message's isSuccess.
        Future<Object> submit = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return conversationManager.getMessageByMessageId(sessionId, mesageId);
            }
        });
        LYTMessage lytMessage = null;
        try {
            lytMessage = (LYTMessage) submit.get();
            if (lytMessage == null) {
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (lytMessage.getSendState() == LYTChatManager.SendState.SEND_ERROR.ordinal()) {
            onRevokeMessage(lytMessage, 0);
        } else {
            if (lytMessage.getLytObject().getIsSuccess() == 0) {
                if (System.currentTimeMillis() - lytMessage.getMsgTime() > time) {
                    // 超过两分钟不能在撒回会话
                    onRevokeMessage(lytMessage, 0);
                } else {
                    sendRevokeMessage(lytMessage);
                }
            } else {
                // The anonymous callbacks below can only capture an effectively final variable,
                // and lytMessage is reassigned inside the try, so this copy is needed.
                LYTMessage finalLytMessage = lytMessage;
                LYTPlugins.getApi().getSystemCurrentTime().enqueue(new APICallBack<String>() {
                    @Override
                    public void doFailureCallback(int errorCode, Headers headers, String errorMessage, Throwable error) {
                        onRevokeMessage(finalLytMessage, 3);
                    }

                    @Override
                    public void doSuccessCallback(Headers headers, String responseObj) {
                        Log.e("getSystemCurrentTime", "body:::" + responseObj);
                        LYTHttpPlugins.serializationObjects2(responseObj, LYTSystemTimeMillis.class,
                                new LYTHttpPlugins.OnResponseListener<LYTSystemTimeMillis>() {
                                    @Override
                                    public void onResponseError(Throwable throwable) {
                                        onRevokeMessage(finalLytMessage, 0);

                                    }

                                    @Override
                                    public void onResponseSuccess(LYTSystemTimeMillis lytSystemTimeMillis) {
                                        if (lytSystemTimeMillis.getSystemCurrentTime() - finalLytMessage.getMsgTime() > time) {
                                            onRevokeMessage(finalLytMessage, 0);

                                        } else {
                                            sendRevokeMessage(finalLytMessage);
                                        }
                                    }
                                });

                    }
                });
            }
        }
    }

    public void saveFileLocalPath(final String sid, final String messageId, final String localPah) {
        // Null or empty paths are skipped; any other path is stored on the client executor.
        if (!TextUtils.isEmpty(localPah)) {
            LYTClient.get().execute(new Runnable() {
                @Override
                public void run() {
                    conversationManager.saveFileLocalPath(sid, messageId, localPah);
                }
            });
        }
    }

    public boolean saveSystemMessage(String sessionId, LYTMessage lytMessage) {
        // Runs on the calling thread: the conversation is saved before the message, and the result
        // is whatever saveSystemMessage reports.
        conversationManager.saveConversation(lytMessage);
        return conversationManager.saveSystemMessage(sessionId, lytMessage);
    }

    public void sendCMDMessage(LYTMessage message) {
        // Commands use their own topic, the app key plus "/" plus the body's action, so app key
        // "abc" and action "x" give "abc/x". The payload carries only the type, recipient and
        // content from getCMDJsonString.
        LYTZCMDMessageBody lytzcmdMessageBody = (LYTZCMDMessageBody) message.getLytObject().getLytzMessageBody();
        String cmdjsonString = getCMDJsonString(message, lytzcmdMessageBody);

        String topic = getChatConfigPrivate().getAppkey() + TOPIC_SEPARATOR + lytzcmdMessageBody.getAction();
        mqttManager.sendMessage(topic, cmdjsonString);
    }

    public void sendFileMessage(LYTMessage lytMessage) {
        // The frame is not sent here. The body is wrapped to read its local URL and file name, the
        // file subject checks the file, and building the frame is left to onResponseFile.
        LYTZNormalFileMessageBody lytzNormalFileMessageBody = (LYTZNormalFileMessageBody) lytMessage.getLytObject().getLytzMessageBody();
        LYTNormalFileMessageBody lytNormalFileMessageBody = new LYTNormalFileMessageBody(lytzNormalFileMessageBody);
        lytFileSubject.validateFileMD5(lytMessage, lytNormalFileMessageBody.getLocalUrl(), lytNormalFileMessageBody.getFileName());
    }

    public void sendImageMessage(LYTMessage lytMessage) {
        LYTZImageMessageBody lytzImageMessageBody = (LYTZImageMessageBody) lytMessage.getLytObject().getLytzMessageBody();
        LYTImageMessageBody lytImageMessageBody = new LYTImageMessageBody(lytzImageMessageBody);

        if (LYTImageMessageBody.class.isInstance(lytImageMessageBody)) {
            String originalFilePath = lytImageMessageBody.getLocalUrl();
            File file = new File(originalFilePath);
            // A missing or unreadable file ends as a send error through onResponseErrorFile, and
            // the file subject is never contacted.
            if (file.exists() && file.canRead()) {
                //是否发送原图 ,未缩放原图使用原图
                if (lytImageMessageBody.isSendOriginalImage()) {
                    //发送原图
                } else {
                    //发送压缩图
                    Context context = LYTPlugins.getClient().getContext();
                    // Unless the original image is requested, the image is scaled; when ImageUtils
                    // returns a different path, the scaled file replaces the local URL.
                    String scaledImagePath = ImageUtils.getScaledImage(context, originalFilePath);

                    if (!scaledImagePath.equals(originalFilePath)) {
                        File scaledImageFile = new File(scaledImagePath);
                        File originFile = new File(originalFilePath);
                        long originSize = originFile.length();
                        long scaledSize = scaledImageFile.length();
                        // An empty original would make the ratio below divide by zero, so it is
                        // reported as a send error instead.
                        if (originSize == 0) {
                            String errorMsg = "original image size is 0";
                            onResponseErrorFile(lytMessage, new Exception(errorMsg));
                            return;
                        }
                        // Percent of the original size kept, used only in the log: 500,000 scaled
                        // bytes of a 2,000,000-byte original give 25.
                        int ratio = (int) (scaledSize * 100 / originSize);
                        Log.d("LYTCHATMANEGER", "original image size:" + originSize + " scaled image size:" + scaledSize + " ratio:" + ratio + "%");
                        lytImageMessageBody.setLocalUrl(scaledImagePath);
                    }
                }
                // get image width and height,option.outWidth, option.outHeight value
                BitmapFactory.Options options = ImageUtils.getBitmapOptions(lytImageMessageBody.getLocalUrl());
                lytImageMessageBody.setSize(options.outWidth, options.outHeight);
                File scaledFile = new File(lytImageMessageBody.getLocalUrl());
                lytImageMessageBody.setFileName(scaledFile.getName());
                lytFileSubject.validateFileMD5(lytMessage, lytImageMessageBody.getLocalUrl(), lytImageMessageBody.getFileName());
            } else {
                String errorMsg = "File not exists or can not be read";
                onResponseErrorFile(lytMessage, new Exception(errorMsg));
            }

        }
    }

    public void sendMessage(LYTMessage message) {
        // The full frame from getJsonString is passed to the MQTT manager together with the
        // message object.
        String jsonString = getJsonString(message);
        Log.e("sendMessage", "消息::" + jsonString);
        mqttManager.sendMessage(jsonString, message);
    }

    public void sendOfflineMessage(List<String> sessionList) {
        // Sends the offline pull request built by getOfflineMessage.
        String offlineMessage = getOfflineMessage(sessionList);
        Log.e("sendOfflineMessage", "消息::" + offlineMessage);
        mqttManager.sendOfflineMessage(offlineMessage);
    }

    public void sendReadMaxMessage(LYTMessage mesage, String messageIds) {
        // Read-max receipts use getReadJsonString from the base manager and the MQTT read channel.
        String jsonString = getReadJsonString(mesage, messageIds);
        Log.e("sendReadMaxMessage", "已读回执::" + jsonString);
        mqttManager.sendReadMessage(jsonString);

    }

    public void sendReadReceiptMessage(LYTMessage message) {
        // Unlike sendReadMaxMessage, this encodes the read receipt as a full chat frame with
        // getJsonString, but still sends it on the read channel.
        String jsonString = getJsonString(message);
        Log.e("sendMessage", "单人阅后即焚烧::" + jsonString);
        mqttManager.sendReadMessage(jsonString);
    }

    public void sendVoiceMessage(LYTMessage lytMessage) {
        // Voice sends follow the same file check path as sendFileMessage.
        LYTZVoiceMessageBody lytzVoiceMessageBody = (LYTZVoiceMessageBody) lytMessage.getLytObject().getLytzMessageBody();
        LYTVoiceMessageBody lytVoiceMessageBody = new LYTVoiceMessageBody(lytzVoiceMessageBody);
        lytFileSubject.validateFileMD5(lytMessage, lytVoiceMessageBody.getLocalUrl(), lytVoiceMessageBody.getFileName());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileManager(LYTFileSubject fileManager) {
        // Registers this manager with the file subject, so the subject must not be null; call
        // before any file, image or voice send.
        this.lytFileSubject = fileManager;
        this.lytFileSubject.registerObserver(LYTZChatManager.this);
    }

    public void setMQTTManager(LYTMQTTManager mQTTManager) {
        // Registers this manager for chat callbacks; call before any send, since the send methods
        // use mqttManager.
        this.mqttManager = mQTTManager;
        this.mqttManager.registerChatObserver(LYTZChatManager.this);
    }

    public void setUserInfoListener(LYTUserInfoListener userInfoListener) { // 聊天用户名称与头像 监听
        this.userInfoListener = userInfoListener;
    }

    @Override
    public void subListener(LYTListener listener) {
        // Entry point for the retrieval listeners; it passes the listener to subscribe.
        subscribe(listener);
    }

    public void subscribeActual(LYTListener lytListener) {

    }

    public void updateAtState(final String sqlName, final String meesageId, final int atSate) {
        // Updates the AT state on the client executor; the caller gets no result or confirmation.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                conversationManager.updateAtState(sqlName, meesageId, atSate);
            }
        });
    }

    public void updateReadMessageSecretTimer(final String sid, final String messageId, final long currentTime, final int time) {
        // Stores the burn timer values on the client executor; nothing reports whether the update
        // happened.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                conversationManager.updateReadMessageSecretTimer(sid, messageId, currentTime, time);
            }
        });
    }

    protected void updateVideoCallType(LYTMessage lytMessage) {
        // Only video bodies with callType 2 update the stored video entry, matched by room id,
        // with the room status; other messages leave storage unchanged.
        if (lytMessage.getLytObject().getLytzMessageBody() instanceof LYTZVideoMessageBody) {
            LYTZVideoMessageBody body = (LYTZVideoMessageBody) lytMessage.getLytObject().getLytzMessageBody();
            if (body.getCallType() == 2) {
                conversationManager.updateVideoStateByVideoId(lytMessage.conversationId(), body.getRoomId(), body.getRoomStatus());
            }
        }
    }

    public void updateVoiceReadState(final String sqlName, final String meesageId, final int atSate) {
        // Updates the voice read state on the client executor without returning a result.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                conversationManager.updateVoiceReadState(sqlName, meesageId, atSate);
            }
        });
    }

}
