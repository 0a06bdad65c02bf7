/*
 * Bridges the chat SDK and an MQTT broker wrapper. onMqttConnect reads the connection info from
 * the private chat config, hands the host and credentials to the broker, and builds topic
 * processors that are subscribed with this manager registered as their observer. The observer
 * callbacks below receive the resulting events and forward each one to whichever chat, group,
 * chat-room, user or comment observer was last set through the matching register method. Outgoing
 * traffic takes the other path: it is wrapped in MqttMessageReq and passed to the broker. A
 * network listener reconnects once isNetwork has been set by a connection callback or by
 * setIsNetwork, and close clears that flag again.
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTMBaseBean;
import com.belritor.lyt.chat.bean.LYTMQTTInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.function.LYTMQTTFunction;
import com.belritor.lyt.chat.manager.callback.LYTChatRoomListCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupListCallback;
import com.belritor.lyt.chat.manager.listener.LYTClientConnectionListener;
import com.belritor.lyt.chat.manager.listener.LYTMQTTConnectionListener;
import com.belritor.lyt.chat.manager.observer.LYTMChatRoomObserver;
import com.belritor.lyt.chat.manager.observer.LYTMCommetObserver;
import com.belritor.lyt.chat.manager.observer.LYTMGroupObserver;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTMUserObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.observer.LYTZChatObserver;
import com.belritor.lyt.chat.manager.subject.LYTMQTTSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.mqtt.impl.LYTCommentTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTCustomTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTGroupTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTLeaveTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTMessageSendProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTNotificationTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTRoomTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTSimpleTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTUnknownTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTUserNotificationTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTVersionTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

/**
 * MQTT 管理类
 * mqttbroker 返回出来的对象 转发给各监听
 * 所有的mqtt 发送和接收后的处理请求(内部自己处理)
 */
public final class LYTMQTTManager extends LYTBaseManager implements LYTMQTTFunction, LYTMQTTObserver, LYTMQTTSubject {

    private static final String TAG = LYTMQTTManager.class.getSimpleName();
    /**
     * MQTTBroker类
     */
    private LYTMQTTBroker lytmqttBroker;
    /**
     * 网络连接切换类
     */
    private LYTNetworkHelper lytNetworkHelper;
    /**
     * 群聊监听
     */
    private LYTMGroupObserver lytmGroupObserver;
    /**
     * 聊天室监听
     */
    private LYTMChatRoomObserver lytmChatRoomObserver;
    /**
     * sdk用户监听
     */
    private LYTMUserObserver lytmUserObserver;
    /**
     * 聊天消息监听
     */
    private LYTZChatObserver lytzChatObserver;
    /**
     * LYTClientConnection 连接状态回调
     */
    private LYTClientConnectionListener listener;
    /**
     * 评论消息监听
     */
    private LYTMCommetObserver lytmCommetObserver;
    /**
     * 通知 订阅前缀
     */
    private static final String ANT = "/ant/";
    /**
     * 是否已连接过(网络恢复时据此重连)
     */
    private boolean isNetwork;
    /**
     * Reused buffer for the offline-message request in networkChangeListener. It is cleared and
     * refilled on every reconnect, so its contents only mean anything during that call.
     */
    private List<String> groupIds = new ArrayList<String>();
    /**
     * 网络连接类监听
     */
    LYTNetworkHelper.NetworkChangeListener networkChangeListener = new LYTNetworkHelper.NetworkChangeListener() {

        // Runs when the network helper reports connectivity. Nothing happens until isNetwork is
        // true, which requires a connection callback with a listener already set, or
        // setIsNetwork(true). Because close resets the flag, a closed client is not reconnected
        // here.
        @Override
        public void doConnected() {
            Log.e("NetworkChangeListener", "doConnected");
            if (isNetwork) {
                // connect runs on a new thread, so the broker connect does not block this
                // callback. transferMessage and the offline request below start straight away,
                // without waiting for that connection to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }).start();
                LYTClient.get().getChatManager().transferMessage();
                // An offline sync is only requested when the configured function value is 2. Every
                // other value just reconnects and transfers messages.
                switch (LYTPlugins.getChatConfigPrivate().getFunction()) {
                    case 2:
                        //调用离线接口
                        groupIds.clear();
                        // The list always starts with "-1", ahead of any group ids. With two local
                        // groups A and B the request is ["-1", A, B]. With no local groups, or a
                        // null result, it is just ["-1"].
                        groupIds.add("-1");
                        List<LYTGroupInfo> groups = LYTClient.get().getGroupManager().localSyConversation();
                        if (groups != null && groups.size() > 0) {
                            for (LYTGroupInfo info : groups) {
                                groupIds.add(info.getGroupId());
                            }
                        }
                        LYTClient.get().getChatManager().sendOfflineMessage(groupIds);
                        break;

                    default:
                        break;

                }
            }
        }

        // Losing connectivity is not acted on. Reconnection is driven only by doConnected.
        @Override
        public void doDisconnected() {

        }
    };



    /**
     * LYTMQTTManager 类
     *
     * @param context 上下文
     */
    public LYTMQTTManager(Context context) {

        // These null checks always pass in a fresh constructor, so each manager creates its own
        // broker and network helper. The network listener is attached and this manager becomes the
        // broker's observer. No connection or subscription happens until onMqttConnect and connect
        // are called.
        if (lytmqttBroker == null) {
            lytmqttBroker = new LYTMQTTBroker(context);
        }
        if (lytNetworkHelper == null) {
            lytNetworkHelper = new LYTNetworkHelper();
        }
        lytNetworkHelper.reqister(context);
        lytNetworkHelper.setNetworkChangeListener(networkChangeListener);
        lytmqttBroker.registerObserver(this);
    }

    /**
     * 获取聊天室列表
     */
    private void getChatRoom() {

        // Both callbacks ignore the outcome, so the chat-room list is neither stored nor passed to
        // any observer.
        LYTPlugins.getClient().getChatRoomManager().queryIndividChatRoom().listener(new LYTChatRoomListCallback<List<LYTChatRoom>>() {

            @Override
            public void onSuccess(List<LYTChatRoom> data) {

            }

            @Override
            public void onError(Throwable exception) {

            }
        });
    }

    /**
     * 获取群组列表
     */
    private void getGroup() {
        // As with getChatRoom, the group list result is discarded by both callbacks.
        LYTPlugins.getClient().getGroupManager().groupList().listener(new LYTGroupListCallback<List<LYTGroupInfo>>() {

            @Override
            public void onSuccess(List<LYTGroupInfo> data) {

            }

            @Override
            public void onError(Throwable exception) {

            }
        });
    }


    /**
     * 订阅主题
     */
    private void subscribeTopic() {
        // Topic names are built from the appkey and user id in the private config, so both must be
        // set before onMqttConnect. With appkey K, user U and company code C, the subscribed
        // topics are K/U/3, K/U, K/ant/C and K/android/version. Every processor registers this
        // manager before it is handed to the broker.
        String appkey = LYTPlugins.getChatConfigPrivate().getAppkey();
        String userId = LYTPlugins.getChatConfigPrivate().getUserId();
        LYTLeaveTopicProcessor lytLeaveTopicProcessor = new LYTLeaveTopicProcessor(appkey + "/" + userId + "/3");
        lytLeaveTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytLeaveTopicProcessor);
        LYTSimpleTopicProcessor lytSimpleTopicProcessor = new LYTSimpleTopicProcessor(appkey + "/" + userId);
        lytSimpleTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytSimpleTopicProcessor);
        //每个公司指定的topic
        LYTNotificationTopicProcessor lytNotificationTopicProcessor = new LYTNotificationTopicProcessor(appkey + ANT + getChatConfigPrivate().getCompanyCode());
        lytNotificationTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytNotificationTopicProcessor);
        //版本
        LYTVersionTopicProcessor lytVersionTopicProcessor = new LYTVersionTopicProcessor(appkey + "/android/version");
        lytVersionTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytVersionTopicProcessor);
        //send 处理类
        LYTMessageSendProcessor lytMessageSendProcessor = new LYTMessageSendProcessor(TopicConfig.TOPIC_SEND_MESSAGE);
        lytMessageSendProcessor.registerObserver(this);
        lytmqttBroker.addTopicProcessor(lytMessageSendProcessor);
        //unknown处理类
        LYTUnknownTopicProcessor lytUnknownTopicProcessor = new LYTUnknownTopicProcessor(TopicConfig.TOPIC_UNKNOWN);
        lytUnknownTopicProcessor.registerObserver(this);
        lytmqttBroker.setUnknownTopicProcessor(lytUnknownTopicProcessor);

    }

    /**
     * Null and already-present listeners are ignored, so each listener is notified at most once
     * per event. The callbacks iterate over a copy of this Vector, so adding or removing a
     * listener from inside a callback does not disturb a loop in progress.
     */
    public final void addClientConnectionListener(LYTClientConnectionListener connectionListener) {
        if (null == connectionListener || listeners.contains(connectionListener)) {
            return;
        }
        listeners.add(connectionListener);
    }

    @Override
    public final void addMemberToChatRoom(LYTMBaseBean baseBean) {
        // Forwards straight to the chat-room observer, which registerChatRoomObserver must have
        // set beforehand.
        lytmChatRoomObserver.addMemberToChatRoom(baseBean);
    }

    @Override
    public final void addMemberToGroup(LYTMBaseBean baseBean) {
        // Forwards straight to the group observer, which registerGroupObserver must have set
        // beforehand.
        lytmGroupObserver.addMemberToGroup(baseBean);
    }

    /**
     * Closes the broker, clears the stored MQTT value and the user-group flag, and sets isNetwork
     * to false. After that, a later network recovery in doConnected does not reconnect until a
     * connection callback or setIsNetwork arms it again.
     */
    public final void close() {
        lytmqttBroker.close();
        LYTPlugins.getChatConfigPrivate().setLYTMQTT("");
        LYTPlugins.getChatConfigPrivate().setUserGroupFlag(false);
        isNetwork = false;
    }

    /**
     * Does nothing when there is no broker. doConnected calls this from a background thread.
     */
    public final void connect() {
        if (null != lytmqttBroker)
            lytmqttBroker.connect();
    }

    @Override
    public final void deleteMemberToChatRoom(LYTMBaseBean baseBean) {
        lytmChatRoomObserver.deleteMemberToChatRoom(baseBean);
    }

    @Override
    public final void deleteMemberToGroup(LYTMBaseBean baseBean) {
        lytmGroupObserver.deleteMemberToGroup(baseBean);
    }

    @Override
    public final void dissolutionChatRoom(LYTMBaseBean baseBean) {
        lytmChatRoomObserver.dissolutionChatRoom(baseBean);
    }

    @Override
    public final void dissolutionGroup(LYTMBaseBean baseBean) {
        lytmGroupObserver.dissolutionGroup(baseBean);
    }

    @Override
    public final void forcingUsersOutOfLine(LYTBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.forcingUsersOutOfLine(baseBean);
    }

    /**
     * 心跳业务内容
     */
    public final String getHeartbeatJsonString(String onlineId) {
        // Builds a JSON array holding two arrays. With appkey K, user U and online id O the result
        // is [["0001"],["K","U","3","O"]]. The inner arrays are filled after they are added to the
        // outer one, which works because JSONArray keeps the object and serializes it only in
        // toString.
        JSONArray jsonArr = new JSONArray();
        JSONArray jsonMqtt = new JSONArray();
        JSONArray jsonHeart = new JSONArray();
        jsonArr.put(jsonMqtt);
        jsonArr.put(jsonHeart);
        jsonMqtt.put("0001");
        jsonHeart.put(LYTPlugins.getChatConfigPrivate().getAppkey());
        jsonHeart.put(LYTPlugins.getChatConfigPrivate().getUserId());
        jsonHeart.put("3");
        jsonHeart.put(onlineId);
        return jsonArr.toString();
    }

    public final boolean isConnected() {
        // Reports false when there is no broker instead of throwing.
        if (null != lytmqttBroker)
            return lytmqttBroker.isConnected();
        return false;
    }

    /**
     * Most chat-event forwards check lytzChatObserver first and silently drop the event when no
     * chat observer is registered.
     */
    @Override
    public final void onCMDMessage(String from, LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onCMDMessage(from, message);
    }

    @Override
    public final void onChatOffLineMessage(LYTMessage message) {

        // Offline messages whose sender equals the current user id are marked as read (1) before
        // being passed on. Other messages keep the read flag they arrived with. If no chat
        // observer is registered, the message is dropped without being marked.
        if (lytzChatObserver != null) {
            if (message.getFrom().equals(getUserId()))
                message.getLytObject().setIsRead(1);
            lytzChatObserver.onChatOffLineMessage(message);
        }
    }

    @Override
    public final void onChatRoomChatMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onChatRoomChatMessage(message);
    }

    @Override
    public final void onCommentMessage(LYTMessage message) {
        if (lytmCommetObserver != null)
            lytmCommetObserver.onCommentMessage(message);
    }

    @Override
    public final void onCreateChatRoom(LYTMBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.onCreateChatRoom(baseBean);
    }

    @Override
    public final void onCreateGroup(LYTMBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.onCreateGroup(baseBean);
    }

    @Override
    public final void onCustomMessage(String from, LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onCustomMessage(from, message);
    }

    @Override
    public final void onDeleteGroupNotice(LYTMessage message) {
        if (lytmGroupObserver != null)
            lytmGroupObserver.onDeleteGroupNotice(message);
    }

    @Override
    public final void onDeleteMessageInBurn(LYTMBaseBean lytMBaseBean) {
        if (lytzChatObserver != null)
            lytzChatObserver.onDeleteMessageInBurn(lytMBaseBean);
    }

    @Override
    public final void onFileReceipMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onFileReceipMessage(message);
    }

    @Override
    public final void onGroupChatMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onGroupChatMessage(message);
    }

    @Override
    public final void onGroupChatModeBurn(LYTMBaseBean baseBean) {
        // Mode changes go to both the chat observer and the group observer. Each is checked
        // separately, so either one may be missing.
        if (lytzChatObserver != null)
            lytzChatObserver.onGroupChatModeBurn(baseBean);
        if (lytmGroupObserver != null)
            lytmGroupObserver.onGroupChatModeBurn(baseBean);
    }

    @Override
    public final void onGroupChatModeNorml(LYTMBaseBean baseBean) {
        if (lytzChatObserver != null)
            lytzChatObserver.onGroupChatModeNorml(baseBean);
        if (lytmGroupObserver != null)
            lytmGroupObserver.onGroupChatModeNorml(baseBean);
    }

    @Override
    public final void onGroupNotice(LYTMessage message) {
        if (lytmGroupObserver != null)
            lytmGroupObserver.onGroupNotice(message);
    }

    @Override
    public final void onGroupOwnerOver(LYTMBaseBean baseBean) {
        lytmGroupObserver.onGroupOwnerOver(baseBean);
    }

    @Override
    public final void onJoinChatRoom(LYTBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.onJoinChatRoom(baseBean);
    }

    @Override
    public final void onJoinHandleChatRoom(LYTBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.onJoinHandleChatRoom(baseBean);
    }

    @Override
    public final void onLYTClientConnectionError(final Throwable throwable) {
        // Posted to handler, so the listeners run on the handler's thread rather than the
        // caller's. The Vector listeners are notified first, from a copy, and then the single
        // listener from setClientConnectionListener. Only when that single listener exists is
        // isNetwork set to true, which arms the reconnect in doConnected even after an error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTClientConnectionListener connectionListener : new ArrayList<>(listeners)) {
                    connectionListener.onLYTClientConnectionError(throwable);
                }
                if (null != listener) {
                    isNetwork = true;
                    listener.onLYTClientConnectionError(throwable);
                    return;
                }
            }
        });
    }

    @Override
    public final void onLYTClientConnectionSuccess() {
        // Follows the same order as the error path: the copied Vector listeners first, then the
        // single listener, which also sets isNetwork. Without a single listener, isNetwork stays
        // unchanged even on success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTClientConnectionListener connectionListener : new ArrayList<>(listeners)) {
                    connectionListener.onLYTClientConnectionSuccess();
                }
                if (null != listener) {
                    isNetwork = true;
                    listener.onLYTClientConnectionSuccess();
                    return;
                }
            }
        });
    }

    /**
     * 连接状态回调(客户端)
     */
    private List<LYTClientConnectionListener> lytClientConnectionListeners = Collections.synchronizedList(new ArrayList<LYTClientConnectionListener>());
    /**
     * Holds the listeners managed by add and removeClientConnectionListener. Vector synchronizes
     * each add and remove, and the callbacks iterate over copies of it.
     */
    private Vector<LYTClientConnectionListener> listeners = new Vector<>();

    /**
     * Returns whatever the given listener's onLYTMQTTConnection returns. A null argument throws
     * NullPointerException.
     */
    public final boolean onLYTMQTTConnectionListener(LYTMQTTConnectionListener connectionListener) {
        return connectionListener.onLYTMQTTConnection();
    }

    @Override
    public final void onLawyerGiftMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onLawyerGiftMessage(message);
    }

    @Override
    public final void onLawyerOrderMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onLawyerOrderMessage(message);
    }

    @Override
    public final void onLawyerSystemMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onLawyerSystemMessage(message);
    }

    @Override
    public final void onLeaveFromChatRoom(LYTMBaseBean baseBean) {
        lytmChatRoomObserver.onLeaveFromChatRoom(baseBean);
    }

    @Override
    public final void onLeaveFromGroup(LYTMBaseBean baseBean) {
        // Forwards straight to the group observer, which must be registered before group leave
        // events arrive.
        lytmGroupObserver.onLeaveFromGroup(baseBean);
    }

    @Override
    public final void onMassAidesMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onMassAidesMessage(message);
    }

    @Override
    public final void onMessageReceipe(LYTReceiptMessage receipeMessage) {
        if (lytzChatObserver != null) {
            lytzChatObserver.onMessageReceipe(receipeMessage);
        }
    }


    public final LYTMQTTManager onMqttConnect() {
        LYTMQTTInfo info = LYTPlugins.getChatConfigPrivate().getLYTMQTTInfo();
        if (info != null) {
            //连接地址
            String host = "tcp://" + info.getHost() + ":" + info.getPort();
            //设置clientId MQTT Username MQTT Password
            lytmqttBroker.setMqttConnectConfig(host, info.getClientId(), info.getUserName(), info.getPassword());
            //订阅topic
            subscribeTopic();
        }
        return this;
    }

    @Override
    public final void onReadReceiptMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onReadReceiptMessage(message);
    }

    @Override
    public final void onReceiveTypeMessage(LYTMBaseBean baseBean) {
        // Forwards without a check, so a user observer must already be registered.
        lytmUserObserver.onReceiveTypeMessage(baseBean);
    }

    @Override
    public final void onRevokeMessage(LYTMessage lytMessage) {
        if (lytzChatObserver != null) {
            // Revocations are dropped when the OS value is 3 and the sender is the current user.
            // Every other revocation is forwarded with a second argument of 1. For example, OS 3
            // from another user is forwarded, and so is the current user's revoke from any OS
            // other than 3.
            if (!(lytMessage.getOS()==3&&lytMessage.getFrom().equals(getUserId()))){
                lytzChatObserver.onRevokeMessage(lytMessage,1);
            }
        }
    }

    @Override
    public final void onSendErrorMesage(LYTMessage message) {
        // Forwards without a check, so a chat observer must already be registered when send
        // results arrive.
        lytzChatObserver.onSendErrorMesage(message);
    }

    @Override
    public final void onSendSuccessMesage(LYTMessage message) {
        lytzChatObserver.onSendSuccessMesage(message);
    }

    @Override
    public final void onSimpleChatMessage(LYTMessage message) {
        if (lytzChatObserver != null)
            lytzChatObserver.onSimpleChatMessage(message);
    }

    @Override
    public final void onSyChatMessage(LYTMessage message) {
        // Synced messages with OS value 3 are never forwarded, whoever sent them. This differs
        // from onRevokeMessage, which also looks at the sender.
        if (lytzChatObserver != null && !(message.getOS()==3))
            lytzChatObserver.onSyChatMessage(message);
    }

    @Override
    public final void onSyGroupNotice(LYTMessage message) {
        if (lytmGroupObserver != null)
            lytmGroupObserver.onSyGroupNotice(message);
    }

    @Override
    public final void onUpdateChatRoom(LYTMBaseBean baseBean) {
        lytmChatRoomObserver.onUpdateChatRoom(baseBean);
    }

    @Override
    public final void onUpdaterGroup(LYTMBaseBean baseBean) {
        lytmGroupObserver.onUpdaterGroup(baseBean);
    }

    @Override
    public final void onUpdaterMemberFromGroup(LYTMBaseBean baseBean) {
        lytmGroupObserver.onUpdaterMemberFromGroup(baseBean);
    }

    public final void postDelayed() {
        lytmqttBroker.postDelayed();
    }

    @Override
    public final void registerChatObserver(LYTObserver lytObserver) {
        // Keeps only the most recent observer of the matching type. An observer of any other type
        // is ignored and leaves the current one in place. The other register methods below follow
        // the same rule for their own observer types.
        if (lytObserver instanceof LYTZChatObserver) {
            lytzChatObserver = (LYTZChatObserver) lytObserver;
        }
    }

    @Override
    public final void registerChatRoomObserver(LYTObserver lytObserver) {
        if (lytObserver instanceof LYTMChatRoomObserver) {
            lytmChatRoomObserver = (LYTMChatRoomObserver) lytObserver;
        }
    }

    @Override
    public final void registerCommentObserver(LYTObserver lytObserver) {
        if (lytObserver instanceof LYTMCommetObserver) {
            lytmCommetObserver = (LYTMCommetObserver) lytObserver;
        }
    }

    @Override
    public final void registerGroupObserver(LYTObserver lytObserver) {
        if (lytObserver instanceof LYTMGroupObserver) {
            lytmGroupObserver = (LYTMGroupObserver) lytObserver;
        }
    }

    @Override
    public final void registerObserver(LYTObserver lytObserver) {
    }

    @Override
    public final void registerUserObserver(LYTObserver lytObserver) {
        if (lytObserver instanceof LYTMUserObserver) {
            lytmUserObserver = (LYTMUserObserver) lytObserver;
        }
    }

    /**
     * Null listeners and listeners that are not present are ignored.
     */
    public final void removeClientConnectionListener(LYTClientConnectionListener connectionListener) {
        if (null == connectionListener || !listeners.contains(connectionListener)) {
            return;
        }
        listeners.remove(connectionListener);
    }

    @Override
    public final void removeObserver(LYTObserver lytObserver) {
    }

    @Override
    public final void senReadSignal(String mqttMessage) {
        // Builds the same request as sendReadMessage: the given string sent under
        // TOPIC_READ_MESSAGE.
        MqttMessageReq messageReq = new MqttMessageReq(TopicConfig.TOPIC_READ_MESSAGE, mqttMessage);
        lytmqttBroker.sendMessage(messageReq);

    }

    public final void sendHeartbeatMessage(String onlineId) {
        //心跳业务内容
        String payload = getHeartbeatJsonString(onlineId);
        // Sent under the name "sdk_user" with the JSON from getHeartbeatJsonString.
        // sendOfflineMessage uses the same name but sends the bare online id as its payload.
        MqttMessageReq messageReq = new MqttMessageReq("sdk_user", payload);
        lytmqttBroker.sendMessage(messageReq);
    }

    public final void sendMessage(String topic, LYTMessage msg) {
        // The request is named TOPIC_SEND_MESSAGE, the constant the send processor was created
        // with in subscribeTopic, and carries the destination topic and the message separately.
        // The string overload below uses the given topic directly as the request's topic.
        MqttMessageReq messageReq = new MqttMessageReq(TopicConfig.TOPIC_SEND_MESSAGE, topic, msg);
        lytmqttBroker.sendMessage(messageReq);
    }

    public final void sendMessage(String topic, String mqttMessage) {

        MqttMessageReq messageReq = new MqttMessageReq(topic, mqttMessage);
        lytmqttBroker.sendMessage(messageReq);
    }


    public final void sendOfflineMessage(String onlineId) {
        MqttMessageReq messageReq = new MqttMessageReq("sdk_user", onlineId);
        lytmqttBroker.sendMessage(messageReq);
    }

    public final void sendReadMessage(String mqttMessage) {
        MqttMessageReq messageReq = new MqttMessageReq(TopicConfig.TOPIC_READ_MESSAGE, mqttMessage);
        lytmqttBroker.sendMessage(messageReq);
    }

    public final void sendReceiveMessage(String json) {
        // Logs the whole JSON payload at error level before it is sent under
        // TOPIC_RECEIVE_MESSAGE.
        Log.e("sendReceiveMessage", "::" + json);
        MqttMessageReq messageReq = new MqttMessageReq(TopicConfig.TOPIC_RECEIVE_MESSAGE, json);
        lytmqttBroker.sendMessage(messageReq);
    }

    /**
     * 注意(登陆状态改变回调)
     *
     * @param listener
     */
    public final void setClientConnectionListener(LYTClientConnectionListener listener) {
        // A null argument is ignored, so this setter cannot clear the current listener; a non-null
        // one replaces it. This single listener is separate from the Vector, and its connection
        // callbacks are the ones that set isNetwork.
        if (null != listener) {
            this.listener = listener;
        }
    }

    /**
     * Lets callers arm or disarm the reconnect in doConnected directly, without going through a
     * connection callback.
     */
    public final void setIsNetwork(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void subListener(LYTListener lytListener) {

    }

    @Override
    public final void subscribeComment(String topic) {
        // Empty or null topics are skipped. Otherwise the appkey is prefixed, so topic T becomes
        // K/T, and the same T passed to unSubscribeComment removes it.
        if (!TextUtils.isEmpty(topic)) {
            String format = LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + topic;
            LYTCommentTopicProcessor lytCommentTopicProcessor = new LYTCommentTopicProcessor(format);
            lytCommentTopicProcessor.registerObserver(this);
            lytmqttBroker.subscribe(lytCommentTopicProcessor);
        }
    }

    @Override
    public final void subscribeCustomTopic(String topic) {

        // No emptiness check is made here, so string concatenation turns an empty topic into K/
        // and a null topic into K/null.
        String format = LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + topic;
        LYTCustomTopicProcessor lytCustomTopicProcessor = new LYTCustomTopicProcessor(format);
        lytCustomTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytCustomTopicProcessor);
    }

    @Override
    public final void subscribeGroup(String groupId) {
        // Group topics and room topics share the form K/id, so unSubscribeRoomAndGroup can remove
        // either one from the bare id.
        if (!TextUtils.isEmpty(groupId)) {
            LYTGroupTopicProcessor lytGroupTopicProcessor = new LYTGroupTopicProcessor(LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + groupId);
            lytGroupTopicProcessor.registerObserver(this);
            lytmqttBroker.subscribe(lytGroupTopicProcessor);
        }
    }

    @Override
    public final void subscribeRoom(String roomId) {

        if (!TextUtils.isEmpty(roomId)) {
            LYTRoomTopicProcessor lytRoomTopicProcessor = new LYTRoomTopicProcessor(LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + roomId);
            lytRoomTopicProcessor.registerObserver(this);
            lytmqttBroker.subscribe(lytRoomTopicProcessor);
        }
    }

    @Override
    public final void subscribeTokenTopic(String token) {
        // Takes the appkey from getAppkey rather than from the private config read elsewhere.
        // Token T gives K/ant/T, the same shape as the company topic in subscribeTopic.
        LYTUserNotificationTopicProcessor lytUserNotificationTopicProcessor = new LYTUserNotificationTopicProcessor(getAppkey() + ANT + token);
        lytUserNotificationTopicProcessor.registerObserver(this);
        lytmqttBroker.subscribe(lytUserNotificationTopicProcessor);
    }

    @Override
    public final void unSubscribeComment(String topic) {
        if (!TextUtils.isEmpty(topic)) {
            String format = LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + topic;
            // Comment and custom-topic unsubscription both build K/topic, so either method removes
            // a topic subscribed through the other.
            lytmqttBroker.unsubscribe(format);
        }
    }

    @Override
    public final void unSubscribeCustomTopic(String topic) {
        if (!TextUtils.isEmpty(topic)) {
            String format = LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + topic;
            lytmqttBroker.unsubscribe(format);
        }
    }

    @Override
    public final void unSubscribeRoomAndGroup(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            // Empty or null ids are skipped, matching the checks in subscribeGroup and
            // subscribeRoom.
            lytmqttBroker.unsubscribe(LYTPlugins.getChatConfigPrivate().getAppkey() + "/" + chatId);
        }
    }

    @Override
    public final void updatePassword(LYTBaseBean baseBean) {
        // The user-event forwards from here to the end all check for a registered user observer
        // and drop the event if none is set.
        if (lytmUserObserver != null)
            lytmUserObserver.updatePassword(baseBean);
    }

    @Override
    public final void updateStructure(LYTBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.updateStructure(baseBean);
    }

    @Override
    public final void updateUserInfo(LYTMBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.updateUserInfo(baseBean);
    }

    @Override
    public final void userState(LYTBaseBean baseBean) {
        if (lytmUserObserver != null)
            lytmUserObserver.userState(baseBean);
    }
}
