/*
 * Runs a background service that handles every request on one handler thread: static helpers such
 * as sendMessage, startDownload, startLoop and endSession start the service with an action intent,
 * onStartCommand wraps that intent in a message, and processIntentRequest branches on the action.
 * Outgoing chat messages are wrapped into a JSON envelope, uploaded first when they carry a file,
 * stored through MessageDao and handed to the LYTClient chat manager. Incoming chat and command
 * messages arrive through listeners set up by the ACTION_REGIST_LISTENER branch, are turned into
 * ChatServerMsg objects and re-enter the same queue as ACTION_RECEIVE_MSG. Results reach the UI as
 * EventBus posts, plus a broadcast for file downloads. The two listeners are static, so they
 * outlive a single service instance until removeListeners drops them, and session state kept in
 * SdkConfig is wiped together with the stored message table by clearSessionData.
 */
package com.dortevo.sdk.compts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZCMDMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZTextMessageBody;
import com.belritor.lyt.chat.listener.LYTChatRoomListener;
import com.belritor.lyt.chat.listener.LYTMessageListener;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.dortevo.sdk.bean.QueueBean;
import com.dortevo.sdk.bean.WdsBean;
import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.db.ChatDbHelper;
import com.dortevo.sdk.db.MessageDao;
import com.dortevo.sdk.util.ImageCompressor;
import com.dortevo.sdk.util.IoUtil;
import com.dortevo.sdk.util.JsonUtil;
import com.dortevo.sdk.util.HashUtil;
import com.dortevo.sdk.util.LogUtil;
import com.dortevo.sdk.util.NetworkMonitor;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.ToastUtil;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.model.ResetRoom;
import com.dortevo.sdk.model.SendChatResult;
import com.dortevo.sdk.model.UploadResult;
import com.dortevo.sdk.model.event.DownResultEvent;
import com.dortevo.sdk.model.event.HideLoadingEvent;
import com.dortevo.sdk.model.event.SendResultEvent;
import com.dortevo.sdk.model.socket.ChatServerMsg;
import com.dortevo.sdk.model.socket.OnlineSessionItem;
import com.dortevo.sdk.model.socket.PushAcceptInfoRsp;
import com.dortevo.sdk.model.socket.PushChatRsp;
import com.dortevo.sdk.model.socket.PushVisitorInfoRsp;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天服务。
 */
public class ChatService extends Service {
    private static final String TAG = ChatService.class.getSimpleName();

    /**
     * Action strings route each start intent to one branch of processIntentRequest; an intent
     * whose action matches none of them, including a null intent, is only logged there.
     */
    private static final String ACTION_START_SESSION = "action_start_session";
    private static final String ACTION_END_SESSION = "action_end_session";
    private static final String ACTION_REGIST_LISTENER = "action_regist_listener";
    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String ACTION_SEND_MSG = "action_send_msg";
    private static final String ACTION_RECEIVE_MSG = "action_received_msg";

    /**
     * Extra keys for the start intents; KEY_FILE_URL is also reused in the download-result
     * broadcast.
     */
    private static final String KEY_CHAT_MSG = "KEY_CHAT_MSG";
    private static final String KEY_SERVER_MSG = "KEY_SERVER_MSG";
    private static final String KEY_FILE_URL = "KEY_FILE_URL";
    private static final String KEY_IS_IMAGE = "KEY_IS_IMAGE";

    /**
     * Action and extra keys of the broadcast sent when a non-image download ends with success or
     * error.
     */
    private static final String BROADCAST_DOWNLOADED = "action_download_completed";
    private static final String BROADCAST_KEY_RESULT = "KEY_DOWNLOAD_STATUS";
    private static final String BROADCAST_KEY_LOCAL_FILE = "KEY_LOCAL_FILE";

    /**
     * Only message code handled by messageCallback; the message object carries the start intent.
     */
    private static final int CALLBACK_PROCESS_INTENT_REQUEST = 1;

    /**
     * Asks the chat thread to query the server for an online session; see the ACTION_START_SESSION
     * branch.
     */
    public static void startService(final Context context) {

        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_START_SESSION);
        context.startService(intent);
    }

    /**
     * The message must be Serializable to travel as an extra; the ACTION_SEND_MSG branch reads it
     * back.
     */
    public static void sendMessage(final Context context, ChatMessage msg) {

        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_SEND_MSG);
        intent.putExtra(KEY_CHAT_MSG, msg);
        context.startService(intent);
    }

    /**
     * Feeds a server message back into the service queue as ACTION_RECEIVE_MSG; the message
     * listener uses this, so incoming chat is handled on the chat thread in the order it was
     * queued.
     */
    public static void dispatchServerMessage(final Context context, ChatServerMsg msg) {

        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_RECEIVE_MSG);
        intent.putExtra(KEY_SERVER_MSG, msg);
        context.startService(intent);
    }

    /**
     * isImage selects a Glide preload instead of a file download; see the ACTION_DOWNLOAD branch.
     */
    public static void startDownload(final Context context, String fileUrl, boolean isImage) {

        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(KEY_FILE_URL, fileUrl);
        intent.putExtra(KEY_IS_IMAGE, isImage);
        context.startService(intent);
    }

    /**
     * Builds the broadcast announcing a download result; on failure localFile is null and result
     * is false.
     */
    private static Intent buildDownloadBroadcast(String fileUrl, String localFile, boolean result) {

        Intent intent = new Intent(BROADCAST_DOWNLOADED);
        intent.putExtra(BROADCAST_KEY_RESULT, result);
        intent.putExtra(KEY_FILE_URL, fileUrl);
        intent.putExtra(BROADCAST_KEY_LOCAL_FILE, localFile);
        return intent;
    }

    /**
     * Static, so one monitor is shared across service instances; onCreate replaces its callback
     * and registers it, onDestroy unregisters it.
     */
    private static NetworkMonitor networkMonitor = new NetworkMonitor();
    /**
     * These listeners stay registered with the chat client after this instance dies unless
     * removeListeners runs; null means not registered, which is what the registration branch and
     * isRunning check.
     */
    static LYTMessageListener messageListener ;
    static LYTChatRoomListener chatRoomListener;
    /**
     * Created in onCreate and used for every processIntentRequest call, so requests run one at a
     * time in the order they were started.
     */
    private HandlerThread handlerThread;
    private Handler chatHandler;

    /**
     * Unpacks queued start intents on the chat thread; returning true marks every message as
     * handled, including unknown codes.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {

            switch (msg.what) {
                case CALLBACK_PROCESS_INTENT_REQUEST:
                    if (msg.obj instanceof Intent) {
                        processIntentRequest((Intent) msg.obj);
                    }
                    break;
            }

            return true;
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        // Set up in onCreate, which runs before any onStartCommand, because onStartCommand posts
        // to chatHandler and needs it to exist.
        handlerThread = new HandlerThread("chat thread", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        chatHandler = new Handler(handlerThread.getLooper(), messageCallback);
        networkMonitor.callback = new NetworkMonitor.LifecycleCallback() {

            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
            }
        };
        networkMonitor.register(this);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the thread quits, so the chat client stops holding
        // callbacks into this instance.
        removeListeners();
        super.onDestroy();
        System.out.println("服务被关闭   onDestroy");
        // quit discards start intents still queued, so requests pending at destroy time are never
        // processed.
        handlerThread.quit();
        networkMonitor.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start request, including a null intent on a sticky restart, is queued to the chat
        // thread instead of being handled on the main thread; processIntentRequest accepts null.
        Message msg = chatHandler.obtainMessage(CALLBACK_PROCESS_INTENT_REQUEST);
        msg.obj = intent;
        msg.sendToTarget();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        System.out.println("服务被关闭   stopService");
        return super.stopService(name);
    }

    private void processIntentRequest(Intent intent) {
        // A null intent yields a null action, so no branch matches and the call only logs.
        String action = intent != null ? intent.getAction() : null;
        LogUtil.d(TAG, "processIntentRequest() intent=" + intent);
        if (ACTION_START_SESSION.equals(action)) {

            // Queries the server for an existing online session; the loading indicator is hidden
            // from onFinish.
            RequestApi.findOnlineSession().enqueue(new ApiCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    EventBus.getDefault().post(new HideLoadingEvent());
                }

                @Override
                public void onError(int errorCode, Throwable error) {

                }

                @Override
                public void onSuccess(Object o) {
                    OnlineSessionItem item = (OnlineSessionItem) o;

                    // A null or unsuccessful result clears the stored room and tells subscribers
                    // through ResetRoom; only a successful item is posted.
                    if (item == null || !item.isSuccess()) {
                        SdkConfig.resetRoom();
                        EventBus.getDefault().post(new ResetRoom());
                        return;
                    } else {
                        EventBus.getDefault().post(item);
                    }

                }
            });


        } else if (ACTION_END_SESSION.equals(action)) {
            // Ends the session locally; clearSessionData also removes both chat listeners.
            clearSessionData();

        } else if (ACTION_REGIST_LISTENER.equals(action)) {
            //在这注册监听方法
            LYTClient.get().getMQTTManager().subscribeCustomTopic("v"+SdkConfig.getCompanyCode());
            System.out.println("registListener");
            // Each listener is created and added only while its field is null; repeated startLoop
            // calls while they are set only resubscribe the custom topic.
            if (null == messageListener) {
                messageListener = new LYTMessageListener() {

                    @Override
                    public void onMessageReceived(LYTMessage lytMessage) {
                        // Every received message is kept in receivedMessages, which is emptied
                        // only by clearSessionData.
                        receivedMessages.add(lytMessage);
                        LYTZMessageBody lytzMessageBody = lytMessage.getLytObject().getLytzMessageBody();
                        String text = ((LYTZTextMessageBody) lytzMessageBody).getText();
                        long chatindex = lytMessage.getChatIndex();
                        if (null != text) {
                            // The text is a JSON object; an itp 3 message with an empty wds is
                            // dropped before any further parsing.
                            JSONObject jsonObject = JsonUtil.parseObject(text);
                            int itp = jsonObject.getInteger("itp");
                            if (itp == 3 && TextUtils.isEmpty(jsonObject.getString("wds"))) {
                                return;
                            }
                            // Parsed a second time as ChatDto only to read curcs; both branches
                            // below build the same pushChat envelope, and the second one first
                            // handles itp 7 and itp 5.
                            SendChatResult.ChatDto chatDto = JSON.parseObject(text, SendChatResult.ChatDto.class);
                            if (chatDto != null) {
                                // A curcs of -1 skips the itp 7 and itp 5 handling done in the
                                // other branch.
                                if (-1L == chatDto.getCurcs()) {
                                    // The chat index becomes chatId and methodName is set to
                                    // pushChat, so ChatServerMsg.getFactory builds a push message
                                    // that is re-queued as ACTION_RECEIVE_MSG.
                                    jsonObject.put("chatId", chatindex);

                                    jsonObject.put("content", jsonObject);
                                    jsonObject.put("methodName", "pushChat");
                                    if (jsonObject != null) {

                                        ChatServerMsg serverMsg = ChatServerMsg.getFactory(jsonObject, jsonObject.toString());
                                        Context context = ChatViewManager.getInstance().getContext();
                                        dispatchServerMessage(context, serverMsg);
                                    }
                                } else {
                                    // An itp 7 message posts a plain string event and is then
                                    // dispatched like any other chat message.
                                    if (7 == itp) {

                                        EventBus.getDefault().post("会话结束");
                                    }
                                    // For itp 5 the chat index is stored as the invite chat index;
                                    // for example, chat index 1024 is saved as "1024".
                                    if (itp == 5) {
                                        SdkConfig.setInviteChatIndex(String.valueOf(chatindex));
                                    }
                                    jsonObject.put("chatId", chatindex);

                                    jsonObject.put("content", jsonObject);
                                    jsonObject.put("methodName", "pushChat");
                                    if (jsonObject != null) {

                                        ChatServerMsg serverMsg = ChatServerMsg.getFactory(jsonObject, jsonObject.toString());
                                        Context context = ChatViewManager.getInstance().getContext();
                                        dispatchServerMessage(context, serverMsg);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onChatOffLineMessage(LYTMessage lytMessage) {

                    }

                    @Override
                    public void onSyChatMessage() {

                    }

                    // Tracks send-state changes reported by the chat client; only text bodies are
                    // handled, and the stored row is matched by msgId, the id sendToChatRoom
                    // copied onto the outgoing message.
                    @Override
                    public void onMessageChanged(LYTMessage lytMessage, int i) {
                        String msgid = lytMessage.getMsgId();
                        LYTZMessageBody lytzMessageBody = lytMessage.getLytObject().getLytzMessageBody();
                        if (lytzMessageBody instanceof LYTZTextMessageBody) {
                            String content = ((LYTZTextMessageBody) lytzMessageBody).getText();
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setWds(content);
                            chatMessage.setMsgId(msgid);
                            // State 1 changes nothing; states 2 and 3 are written to the database
                            // and posted as SendResultEvent, using a new ChatMessage that holds
                            // only wds, msgId and the state.
                            switch (i) {
                                case 1:
                                    break;
                                case 2:
                                    chatMessage.setSendState(2);
                                    MessageDao.updateSendStateByMsgId(ChatService.this, chatMessage.getMsgId(), chatMessage.getSendState());
                                    EventBus.getDefault().post(new SendResultEvent(chatMessage));
                                    break;
                                case 3: //失败
                                    chatMessage.setSendState(3);
                                    MessageDao.updateSendStateByMsgId(ChatService.this, chatMessage.getMsgId(), chatMessage.getSendState());
                                    EventBus.getDefault().post(new SendResultEvent(chatMessage));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onReadMessage(LYTMessage lytMessage) {

                    }

                    @Override
                    public void onRevokeMessage(LYTMessage lytMessage, int i, int i1) {

                    }

                    @Override
                    public void onMassAidesMessage(LYTMessage massAidesMessage) {
                    }

                    // Command messages carry JSON with itp and wds; only itp "-3" is handled,
                    // where wds is a list of session ids.
                    @Override
                    public void onCmdMessageReceived(String msgId, LYTMessage lytMessage) {
                        LYTZCMDMessageBody lytzcmdMessageBody = (LYTZCMDMessageBody) lytMessage.getLytObject().getLytzMessageBody();
                        String msg = lytzcmdMessageBody.getContent();
                        JSONObject jsonObject = JsonUtil.parseObject(msg);
                        String array = jsonObject.getString("wds");
                        String itp = jsonObject.getString("itp");
                        if ("-3".equals(itp)) {
                            List<Long> list = JsonUtil.parseList(array);
                            String seid = SdkConfig.getSessionId();
                            // The queue position is the index of the current session id in that
                            // list; for example, wds [11,42,7] with session 42 gives 1, while no
                            // session or an id not in the list gives -1.
                            int position = seid == null ? -1 : list.indexOf(Long.valueOf(seid));
                            SdkConfig.setQueuePosition(position);
                            EventBus.getDefault().post(new QueueBean(position));
                        }
                    }
                };


                // Added once per listener instance; removeListeners takes it out and nulls the
                // field, so the next registration creates a new one.
                LYTClient.get().getChatManager().addMessageListener(messageListener);

            }
            if (null == chatRoomListener) {
                chatRoomListener = new LYTChatRoomListener() {

                    @Override
                    public void onAddChatRoom(LYTCChatRoom lytcChatRoom) {

                    }

                    @Override
                    public void onAddMembersToChatRoom(String s, final List<LYTChatMember> list) {
                        // Each member overwrites the stored agent id and name, so with several
                        // members the last one in the list wins; a string event is posted for each
                        // member whose name is not null.
                        if (null != list) {
                            for (final LYTChatMember member : list) {
                                String memberName = member.getUserName();
                                long agentId = member.getUserId();
                                SdkConfig.setAgentId(agentId);
                                SdkConfig.setAgentName(memberName);
                                if (null != memberName) {

                                    EventBus.getDefault().post("客服接待");
                                }
                            }
                        }
                    }

                    @Override
                    public void onDeleteChatRoom(LYTCChatRoom lytcChatRoom) {

                    }

                    @Override
                    public void onDeleteMemberChatRoom(String s, List<LYTChatMember> list) {

                    }
                };
                // Registered on the conversation manager reached through LYTPlugins rather than
                // LYTClient; removeListeners removes it from the same place.
                LYTPlugins.getClient().getConversationManager().addChatRoomListener(chatRoomListener);
            }


        } else if (ACTION_DOWNLOAD.equals(action)) {

            // Image URLs are only preloaded into Glide's cache on the main thread; other URLs are
            // downloaded to a file, with at most one download in flight per URL.
            final String fileUrl = intent.getStringExtra(KEY_FILE_URL);
            boolean isImage = intent.getBooleanExtra(KEY_IS_IMAGE, false);

            if (isImage) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        Glide.with(ChatService.this).load(fileUrl).preload();
                    }
                });

            } else if (!downloadingUrls.containsKey(fileUrl)) {

                // Marks the URL as in flight before the target checks; the entry is removed in the
                // request's onFinish.
                downloadingUrls.put(fileUrl, true);
                // A request is made only when a target path exists and no file is there yet, so a
                // URL whose file is already present makes no request and sends no broadcast.
                final File targetFile = SdkConfig.getDownloadFile(ChatService.this, fileUrl);
                LogUtil.d(TAG, "downloadAudioFile()--fileUrl=" + fileUrl);
                if (targetFile != null && !targetFile.exists()) {

                    RequestApi.download(fileUrl).enqueue(new ApiCallback() {

                        @Override
                        public void onFinish() {

                            downloadingUrls.remove(fileUrl);
                        }

                        @Override
                        public void onError(int errorCode, Throwable error) {

                            // Failure is reported twice: as the broadcast with a null local path
                            // and as a DownResultEvent with a null path.
                            sendBroadcast(buildDownloadBroadcast(fileUrl, null, false));
                            EventBus.getDefault().post(new DownResultEvent(fileUrl, null));
                        }

                        @Override
                        public void onSuccess(Object o) {
                            ResponseBody rspBody = (ResponseBody) o;

                            if (rspBody != null) {

                                InputStream in = null;
                                FileOutputStream out = null;

                                try {
                                    in = rspBody.source().inputStream();
                                    // The body is written to a temp file and then renamed to the
                                    // target, so the target path is never written to directly
                                    // while the copy is running.
                                    File tempFile = SdkConfig.getTempFile(ChatService.this, fileUrl);
                                    out = new FileOutputStream(tempFile);
                                    IoUtil.copy(in, out);
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    tempFile.renameTo(targetFile);
                                    // Stored messages whose src is this URL get the local path,
                                    // and listeners then receive it through both the broadcast and
                                    // the event.
                                    MessageDao.updateLocalFileBySrc(ChatService.this, fileUrl, targetFile.getAbsolutePath());

                                    sendBroadcast(buildDownloadBroadcast(fileUrl, targetFile.getAbsolutePath(), true));
                                    EventBus.getDefault().post(new DownResultEvent(fileUrl, targetFile.getAbsolutePath()));

                                } catch (Exception e) {

                                    // Any exception while copying reports the same null-path
                                    // result as onError.
                                    e.printStackTrace();
                                    sendBroadcast(buildDownloadBroadcast(fileUrl, null, false));
                                    EventBus.getDefault().post(new DownResultEvent(fileUrl, null));

                                } finally {

                                    // Both streams are closed here whether or not the copy
                                    // succeeded; either may still be null if opening failed.
                                    IoUtil.closeQuietly(in);
                                    IoUtil.closeQuietly(out);
                                }
                            }
                        }
                    });
                }
            }

        } else if (ACTION_SEND_MSG.equals(action)) {
            // Types 0 and 5 are wrapped here into a JSON envelope with the session fields, file
            // types are wrapped after upload, and any other type is sent with its wds as given.
            final ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra(KEY_CHAT_MSG);
            if (chatMessage != null) {
                int type = chatMessage.getItp();
                JSONObject jsonObjects = new JSONObject();
                // Example: a type 0 message with wds "hi" becomes the JSON text {cmpcd, seId,
                // vName, curcs:0, curcsCode:"", itp:0, wds:"hi"}; type 5 also carries src, which
                // is empty when SdkConfig has none.
                if (0 == type || 5 == type) {
                    jsonObjects.put("cmpcd", SdkConfig.getCompanyCode());
                    jsonObjects.put("seId", SdkConfig.getSessionId());
                    jsonObjects.put("vName", SdkConfig.getVisitorName());
                    jsonObjects.put("curcs", 0);
                    jsonObjects.put("curcsCode", "");
                    jsonObjects.put("itp", type);
                    if (5 == type) {
                        String src = SdkConfig.getSource();
                        if (src == null) {
                            jsonObjects.put("src", "");
                        } else {
                            jsonObjects.put("src", src);
                        }
                        jsonObjects.put("wds", chatMessage.getWds());

                    } else {

                        jsonObjects.put("wds", chatMessage.getWds());
                    }

                    // From here wds holds the envelope; sendToChatRoom sends it and then sets the
                    // local wds back to the value WdsBean reads out of it.
                    chatMessage.setWds(jsonObjects.toJSONString());
                }
                // types 1, 3 and 2 carry a file that is uploaded first
                if (1 == type ||
                        3 == type ||
                        2 == type) {

                    if (chatMessage != null) {

                        // Without an existing local file the message is neither uploaded nor sent,
                        // and no send state is recorded.
                        String localFilePath = chatMessage.getLocalFile();
                        if (!TextUtils.isEmpty(localFilePath)) {

                            File file = new File(localFilePath);
                            if (file.exists() && file.isFile()) {

                                int msgType = chatMessage.getItp();

                                // Images (itp 1) are compressed to a PNG in the image directory,
                                // named by the hash of the source path so the same source maps to
                                // the same file; that compressed copy is what gets uploaded.
                                if (1 == msgType) {

                                    String srcFilePath = file.getAbsolutePath();
                                    file = new File(SdkConfig.getImageDir(ChatService.this), HashUtil.hash(srcFilePath) + ".png");

                                    try {

                                        ImageCompressor.init();
                                        ImageCompressor.compress(srcFilePath, file.getAbsolutePath());

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }

                                // Final reference to the chosen file for the callback, which reads
                                // its length and path.
                                final File uploadFile = file;

                                RequestApi.uploadFile(file).enqueue(new ApiCallback()

                                {
                                    // Upload failure shows a toast, marks the message with state
                                    // 3, stores that by row id and posts a SendResultEvent.
                                    @Override
                                    public void onError(int errorCode, Throwable error) {

                                        ToastUtil.show(ChatService.this, "发送失败，请重试");
                                        chatMessage.setSendState(3);
                                        MessageDao.updateSendState(ChatService.this, chatMessage.getId(), chatMessage.getSendState());
                                        EventBus.getDefault().post(new SendResultEvent(chatMessage));
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        UploadResult result = (UploadResult) o;
                                        // On success the server URL becomes src and wds is rebuilt
                                        // as an envelope like the text one but with src added; the
                                        // inner wds depends on the type.
                                        if (result != null && result.isSuccess()) {
                                            chatMessage.setSrc(result.getFileUrl());
                                            JSONObject recordSrc = new JSONObject();
                                            recordSrc.put("cmpcd", SdkConfig.getCompanyCode());
                                            recordSrc.put("seId", SdkConfig.getSessionId());
                                            recordSrc.put("vName", SdkConfig.getVisitorName());
                                            recordSrc.put("curcs", 0);
                                            recordSrc.put("curcsCode", "");
                                            recordSrc.put("src", chatMessage.getSrc());
                                            JSONObject fileInfo = new JSONObject();
                                            String wds = null;

                                            // For an image the inner wds is JSON text of fileName,
                                            // size and thumb, where thumb is 1 when the server
                                            // returned a thumbnail URL; for example,
                                            // {"fileName":url,"size":20480,"thumb":1}.
                                            if (1 == msgType) {
                                                fileInfo.put("fileName", result.getFileUrl());
                                                fileInfo.put("size", uploadFile.length());
                                                fileInfo.put("thumb", result.getThumbUrl() != null ? 1 : 0);
                                                recordSrc.put("itp", 1);
                                                recordSrc.put("wds", fileInfo.toJSONString());

                                                wds = JsonUtil.toJsonString(recordSrc);

                                            } else if (3 == msgType) {
                                                // itp 3 keeps the message's own wds as the inner
                                                // value, because types 1, 2 and 3 skip the envelope
                                                // step above.
                                                recordSrc.put("itp", 3);
                                                recordSrc.put("wds", chatMessage.getWds());

                                                wds = JsonUtil.toJsonString(recordSrc);

                                            } else if (2 == msgType) {
                                                // itp 2 records fileName and size like an image, but
                                                // without thumb.
                                                recordSrc.put("itp", 2);
                                                fileInfo.put("fileName", result.getFileUrl());
                                                fileInfo.put("size", uploadFile.length());
                                                recordSrc.put("wds", fileInfo.toJSONString());
                                                System.out.println("aifoahfha    " + fileInfo.toJSONString());
                                                wds = JsonUtil.toJsonString(recordSrc);
                                            }
                                            chatMessage.setWds(wds);
                                            // Stores the new wds, src and uploaded file path by
                                            // row id before sending, so the stored row matches
                                            // what goes to the chat room.
                                            MessageDao.updateMediaInfo(ChatService.this, chatMessage.getId(), chatMessage.getWds(), chatMessage.getSrc(), uploadFile.getAbsolutePath());

                                            sendToChatRoom(chatMessage);
                                        } else {
                                            // An empty or unsuccessful upload result is handled
                                            // like an error, but without the toast.
                                            chatMessage.setSendState(3);
                                            MessageDao.updateSendState(ChatService.this, chatMessage.getId(), chatMessage.getSendState());
                                            EventBus.getDefault().post(new SendResultEvent(chatMessage));
                                        }

                                    }
                                });
                            }
                        }
                    }

                } else {
                    // Types other than 1, 2 and 3 go straight to the chat room with the wds
                    // prepared above.
                    sendToChatRoom(chatMessage);
                }
            }

        } else if (ACTION_RECEIVE_MSG.equals(action)) {
            ChatServerMsg serverMsg = (ChatServerMsg) intent.getSerializableExtra(KEY_SERVER_MSG);
            LogUtil.d(TAG, "receive server msg:" + serverMsg);

            // Each known subtype gets its own handling; the final block posts every non-null
            // message except PushChatRsp and PushAcceptInfoRsp, which are posted or dropped in
            // their own branches.
            if (serverMsg instanceof PushVisitorInfoRsp) {
                // only posted to the event bus below

            } else if (serverMsg instanceof PushAcceptInfoRsp) {

                final PushAcceptInfoRsp acceptInfoRsp = (PushAcceptInfoRsp) serverMsg;
                acceptInfoRsp.getContent();
                // The accept info is posted 1100 ms later from the chat thread; other queued
                // requests keep running in the meantime.
                chatHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getDefault().post(acceptInfoRsp);
                    }
                }, 1100);

            } else if (serverMsg instanceof PushChatRsp) {
                ChatMessage chatMsg = ((PushChatRsp) serverMsg).getContent();
                if (chatMsg != null) {
                    // An itp 7 message is dropped when there is no current session, so it is
                    // neither stored nor posted.
                    if (7 == chatMsg.getItp() && TextUtils.isEmpty(SdkConfig.getSessionId())) {
                        return;
                    }
                    // The message is tagged with the current topic and the local time before
                    // saving; an itp 3 message is stored as unread, and a curcs of 0 is stored as
                    // Long.MAX_VALUE.
                    chatMsg.setTopicId(SdkConfig.getCurrentSession().getTopicId());
                    chatMsg.setLocalCreateTime(new Date());
                    if (3 == chatMsg.getItp()) {
                        chatMsg.setUnread(true);
                    }
                    if (0 == chatMsg.getCurcs()) {
                        chatMsg.setCurcs(Long.MAX_VALUE);
                    }

                    // Saved and then posted once here; the final block skips PushChatRsp, so it is
                    // not posted twice.
                    MessageDao.saveMessage(ChatService.this, chatMsg);
                    EventBus.getDefault().post(serverMsg);

                    if (chatMsg != null) {

                        // A message with a src starts a download: startDownload is posted to the
                        // main thread and re-enters this queue as ACTION_DOWNLOAD, so it runs
                        // after the current request, with itp 1 treated as an image preload.
                        final String fileUrl = chatMsg.getSrc();
                        final boolean isImage = chatMsg.getItp() == 1;
                        final Context context = ChatService.this;

                        if (!TextUtils.isEmpty(fileUrl)) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    startDownload(context, fileUrl, isImage);
                                }
                            });
                        }
                    }
                    // itp 7 ends the session after the message was saved and posted: the evaluate
                    // state is set, and clearSessionData then empties the message table, including
                    // the row just saved.
                    if (7 == chatMsg.getItp()) {

                        SdkConfig.setEvaluateState("EVALUATED");
                        clearSessionData();
                    }
                }
            }

            // A null server message, such as one from a missing extra, is only logged.
            if (serverMsg != null) {
                if (!(serverMsg instanceof PushChatRsp) && !(serverMsg instanceof PushAcceptInfoRsp)) {
                    EventBus.getDefault().post(serverMsg);
                }
            }

        }
    }

    /**
     * Keys are URLs with a download in flight; the Boolean value is never read, only whether the
     * key is present.
     */
    HashMap<String, Boolean> downloadingUrls = new HashMap<String, Boolean>();

    /**
     * Reports whether either chat listener is registered, not whether a service instance is alive.
     */
    public static boolean isRunning() {

        return messageListener != null || chatRoomListener != null;
    }

    /**
     * Resets the SdkConfig session, empties the ChatMessage table, clears Glide's disk cache and
     * SdkConfig's cache, removes the chat listeners and drops cached EventBus state; if clearing
     * the table fails, the error is printed and the remaining steps still run.
     */
    private void clearSessionData() {

        SdkConfig.setInSession(false);
        SdkConfig.resetSession();

        try {

            Dao dao = ChatDbHelper.getInstance(this).getDao(ChatMessage.class);
            if (dao != null) {

                TableUtils.clearTable(dao.getConnectionSource(), ChatMessage.class);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


        // Glide's disk cache is cleared on its own thread so this request does not wait for it; it
        // may still be running when the method returns.
        new Thread() {

            @Override
            public void run() {

                Glide.get(ChatService.this).clearDiskCache();
            }
        }.start();

        SdkConfig.clearCache(this);

        removeListeners();
        receivedMessages.clear();
        EventBus.getDefault().clearCaches();
        // Removing sticky events keeps a later session from receiving the previous session's last
        // sticky posts.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * posts to it run on the main looper.
     */
    private Handler mainHandler = new Handler();

    /**
     * Stopping runs onDestroy, which removes the listeners and quits the chat thread; it does not
     * clear session data.
     */
    public static void stopService(final Context context) {
        context.stopService(new Intent(ChatViewManager.getInstance().getContext(), ChatService.class));
    }

    /**
     * Queues ACTION_END_SESSION, which clears all local session data on the chat thread.
     */
    public static void endSession(final Context context) {
        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_END_SESSION);
        context.startService(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }


    /**
     * Sends the envelope as a chat-room text message addressed to the session id, with the local
     * msgId, so later send-state callbacks can find the stored row.
     */
    private static void sendToChatRoom(ChatMessage chatMsg) {

        if (null != chatMsg) {
            LYTMessage chatMessage = LYTMessage.createTxtSendMessage(chatMsg.getWds(), SdkConfig.getSessionId());
            chatMessage.setChatType(LYTMessage.ChatType.ChatRoom.ordinal());
            chatMessage.getLytObject().setMsgId(chatMsg.getMsgId());

            // wds must be JSON text that WdsBean can parse; the outgoing message is already built,
            // so only the local copy is reduced to the inner value.
            chatMsg.setWds(JSON.parseObject(chatMsg.getWds(), WdsBean.class).getWds());

            LYTClient.get().getChatManager().sendMessage(chatMessage);

        }


    }

    /**
     * Removes whichever listeners are set and nulls both fields, so a second call does nothing and
     * the next startLoop registers new listeners.
     */
    private static void removeListeners() {

        if (null != messageListener) {
            LYTClient.get().getChatManager().removeMessageListener(messageListener);
        }
        if (null != chatRoomListener) {
            LYTPlugins.getClient().getConversationManager().removeChatRoomListener(chatRoomListener);
        }
        messageListener = null;
        chatRoomListener = null;

    }

    /**
     * Grows with every received message for the life of this instance and is emptied only by
     * clearSessionData.
     */
    List<LYTMessage> receivedMessages = new ArrayList<LYTMessage>();
    private static List<LYTMessageListener> messageListeners = new ArrayList<LYTMessageListener>();

    /**
     * Queues listener registration on the chat thread, which also subscribes the custom topic
     * built from the company code.
     */
    static void startLoop(Context context) {
        Intent intent = new Intent(ChatViewManager.getInstance().getContext(), ChatService.class);
        intent.setAction(ACTION_REGIST_LISTENER);
        context.startService(intent);
    }


    private Map<String, String> pendingValues = new HashMap<String, String>();
}
