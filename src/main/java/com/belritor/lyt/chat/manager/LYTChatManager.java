/*
 * Acts as the public chat facade: callers send, store, query, revoke and clear messages through
 * it, and it hands most of that work to a LYTZChatManager and a LYTConversationSubject. For
 * one-to-one chat, methods turn the peer account into a session id with createSessionId before
 * delegating, while group and other ids pass through unchanged. It also observes the
 * LYTZChatManager as a LYTChatObserver and relays each callback to registered message or
 * read-model listeners by posting to the inherited handler. Sending stores the message and tells
 * listeners it is in progress before the LYTZChatManager send call, and later state changes come
 * back through onChatMessageState.
 */
package com.belritor.lyt.chat.manager;

import android.text.TextUtils;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.listener.LYTMessageListener;
import com.belritor.lyt.chat.listener.LYTReadModelListener;
import com.belritor.lyt.chat.listener.LYTUserInfoListener;
import com.belritor.lyt.chat.manager.observer.LYTChatObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Registers itself as observer in the constructor, so callbacks from the wrapped LYTZChatManager
 * arrive through the onXxx overrides below.
 */
public class LYTChatManager extends LYTBaseManager implements LYTChatObserver {
    /**
     * Conversation-level storage: messages, conversations, read model, chat index and simple user
     * info are read and written through it.
     */
    private LYTConversationSubject lytzConversationManager;
    /**
     * Set only when the constructor receives a LYTZChatManager; most methods delegate to it and
     * need it non-null.
     */
    private LYTZChatManager lytzChatManager;
    /**
     * Copy-on-write so the handler-posted loops iterate a snapshot while listeners are added or
     * removed from other threads without ConcurrentModificationException.
     */
    private List<LYTMessageListener> messageListeners = new CopyOnWriteArrayList<LYTMessageListener>();
    /**
     * Receives read-model events: clearing burned messages and opening or closing burn mode for a
     * conversation.
     */
    private List<LYTReadModelListener> lytGroupReadModelListeners = new CopyOnWriteArrayList<LYTReadModelListener>();

    /**
     * States are compared by ordinal against plain ints: flag is 0, SEND_IN 1, SEND_SUCCESS 2 and
     * SEND_ERROR 3, so reordering the constants changes every stored and compared value.
     */
    public enum SendState {
        flag, SEND_IN, SEND_SUCCESS, SEND_ERROR
    }

    public LYTChatManager(LYTFunction lytFunction, LYTConversationSubject lytzConversationManager) {
        // Any other LYTFunction leaves lytzChatManager null and this instance unregistered, so no
        // observer callbacks reach it.
        if (lytFunction instanceof LYTZChatManager) {
            this.lytzChatManager = (LYTZChatManager) lytFunction;
            // 注册消息回调
            lytzChatManager.registerObserver(this);
        }
        this.lytzConversationManager = lytzConversationManager;
    }

    /**
     * 设置消息状态监听
     */
    public void addMessageListener(LYTMessageListener messageListener) {
        // Ignores null and an already registered listener, so each listener is notified once per
        // event.
        if (messageListener != null && !messageListeners.contains(messageListener)) {
            messageListeners.add(messageListener);
        }
    }

    /* 添加群阅读模式监听 */
    public void addReadModelListener(LYTReadModelListener lytGroupReadModelListener) {
        if (lytGroupReadModelListener != null && !lytGroupReadModelListeners.contains(lytGroupReadModelListener)) {
            this.lytGroupReadModelListeners.add(lytGroupReadModelListener);
        }
    }

    public int clearDeletableSecret(int chatType, String to) {
        // For one-to-one chat the peer account is turned into the session id; for other types to
        // is already the conversation id, and the int result is whatever the delegate returns.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        return lytzChatManager.clearDeletableSecret(to);
    }

    /**
     * 清除焚毁消息
     */
    public final void clearEphemeralityMessage(int chatType, String conversionId) {
        // chatType is passed on rather than converted here, so the delegate resolves conversionId
        // itself; the same holds for the other ephemerality calls.
        lytzChatManager.clearEphemeralityMessage(chatType, conversionId);
    }

    /**
     * 清除焚毁消息
     */
    public final void clearEphemeralityMessage(int chatType, String conversionId, long csyncChatIndex) {
        lytzChatManager.clearEphemeralityMessage(chatType, conversionId, csyncChatIndex);
    }

    /**
     * 根据会话ID清空当前会话的消息记录
     */
    public void clearMessage(String to) {
        // Defaults to GroupChat, so to is used as the conversation id without session-id
        // conversion.
        clearMessage(LYTMessage.ChatType.GroupChat.ordinal(), to);
    }

    /**
     * 根据会话ID清空当前会话的消息记录
     */
    public void clearMessage(int chatType, String to) {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            lytzChatManager.clearMessage(createSessionId(to));
        } else {
            lytzChatManager.clearMessage(to);
        }
    }

    /**
     * 关闭会话的焚毁时间
     */
    public final void closeEphemerality(int chatType, String conversionId) {
        lytzChatManager.closeEphemerality(chatType, conversionId);
    }

    /* 创建本方账号同对方账号聊天的消息会话ID */
    public String createSessionId(String toUserId) {
        // Pairs the logged-in user id from LYTClient's private chat config with the peer id; this
        // class uses the result as the conversation id of every private chat.
        return lytzChatManager.createSessionId(LYTClient.get().getChatConfigPrivate().getUserId(), toUserId);
    }

    /**
     * 删除焚毁消息
     */
    public final void deleteEphemeralityMessage(int chatType, String conversionId) {
        lytzChatManager.deleteEphemeralityMessage(chatType, conversionId);
    }

    /**
     * 删除焚毁消息
     */
    public final void deleteEphemeralityMessage(int chatType, String conversionId, long csyncChatIndex) {
        lytzChatManager.deleteEphemeralityMessage(chatType, conversionId, csyncChatIndex);
    }

    public void deleteMesaageByLYTMessage(LYTMessage lytMessage) {
        lytzConversationManager.deleteMesaageByLYTMessage(lytMessage);
    }

    /**
     * 根据messageId 删除消息
     */
    public void deleteMesaageByMessageId(int chatType, String messageId, String to) {
        // A null or empty messageId or to makes the call do nothing.
        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(to)) {
            if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
                to = createSessionId(to);
            }
            lytzConversationManager.deleteMesaageByLYTMessage(messageId, to);
        }

    }

    /* 根据at状态获取当前会话at list
     * to : 私聊 对方账号, 其它 会话id
     */
    public List<LYTMessage> getATMessageByATState(int chatType, String to, int atState) throws ExecutionException, InterruptedException {
        // Checked exceptions from the delegate's lookup propagate to the caller unchanged.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        return lytzChatManager.getATMessageByATState(to, atState);
    }

    /**
     * Same session-id conversion as getATMessageByATState, but answered by the delegate's
     * getATMessageByATState2.
     */
    public List<LYTMessage> getATMessageByATState2(int chatType, String to, int atState) throws ExecutionException, InterruptedException {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        return lytzChatManager.getATMessageByATState2(to, atState);
    }

    /* 获取用户信息回调 */
    public LYTUserInfoListener getLYTUserInfoListener() {
        return lytzChatManager.getLYTUserInfoListener();
    }

    /* 查询某一会话消息的数量 */
    public long getMessageCountByConversationId(int chatType, String conversationId) {
        // conversationId itself is kept; for Chat the count is taken under the converted session
        // id in a separate variable.
        String to = conversationId;
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(conversationId);
        }
        return lytzConversationManager.getMessageCountByConversationId(to);
    }

    /* 查询某一类型消息
     * to 当前会话
     * startRow:sql 开始加载记录数的条数
     * rowCount:每次加载记录数的条数
     * desc: 是否按降序读取
     */
    public LYTZChatManager localMessage(int chatType, int messageType, String to, int startRow, int rowCount, boolean desc) {
        // startRow and rowCount page the query, e.g. startRow 40 with rowCount 20 asks for the 20
        // records after the first 40, in descending order when desc is true.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        return lytzChatManager.localMessage(to, messageType, startRow, rowCount, desc);
    }

    /* 查询会话消息
     * to 当前会话
     * startRow:sql 开始加载记录数的条数
     * rowCount:每次加载记录数的条数
     * desc: 是否按降序读取
     */
    public LYTZChatManager localMessage(int chatType, String to, int startRow, int rowCount, boolean desc) {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        return lytzChatManager.localMessage(to, startRow, rowCount, desc);
    }

    /* 查询会话消息
     * to 当前会话
     * startRow:sql 开始加载记录数的条数
     * rowCount:每次加载记录数的条数
     * desc: 是否按降序读取
     */
    public LYTZChatManager localMessage(String to, int startRow, int rowCount, boolean desc) {
        // No chat-type conversion here, so to must already be the conversation id.
        return lytzChatManager.localMessage(to, startRow, rowCount, desc);
    }

    @Override
    public void onChatMessageState(LYTMessage lytMessage, int currentState) {
        // The message type is read before any state check, so lytMessage and its body must be
        // non-null at this point.
        String type = lytMessage.getLytObject().getLytzMessageBody().getMessageType();
        // Only a successful send applies read-model effects locally: READMODELABNOMAL turns burn
        // mode on (1), READMODELNOMAL turns it off (0) and clears pending burned messages,
        // READMODELCLEAR just clears them.
        if (currentState == SendState.SEND_SUCCESS.ordinal()) {
            if (type.equals(LYTMessage.Type.READMODELABNOMAL.getName())) {
                lytzConversationManager.setGroupEphemerality(lytMessage.conversationId(), 1, lytMessage.getTo());
            } else if (type.equals(LYTMessage.Type.READMODELNOMAL.getName())) {
                lytzConversationManager.setGroupEphemerality(lytMessage.conversationId(), 0, lytMessage.getTo());
                lytzConversationManager.clearEphemeralityMessage2(lytMessage.conversationId());
            } else if (type.equals(LYTMessage.Type.READMODELCLEAR.getName())) {
                lytzConversationManager.clearEphemeralityMessage(lytMessage.conversationId());
            }
            // Runs for every successful message, read-model or not.
            lytzChatManager.updateVideoCallType(lytMessage);
        }

        // Listeners receive the message's own getSendState(), not currentState, so what they see
        // depends on the state already held by the message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onMessageChanged(lytMessage, lytMessage.getSendState());
                    }
                }
            }
        });
    }

    @Override
    public void onChatOffLineMessage(LYTMessage lytMessage) {
        // Like the callbacks below, delivery is posted to handler, so listeners run later on the
        // handler's thread, in registration order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onChatOffLineMessage(lytMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onClearEphemeralityMessage(final String keyId) {
        // keyId is passed untouched to each read-model listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTReadModelListener lytGroupReadModelListener : lytGroupReadModelListeners) {
                    if (lytGroupReadModelListeners != null) {
                        lytGroupReadModelListener.clearEphemeralityMessage(keyId);
                    }
                }
            }
        });
    }

    /* 收到cmd消息 */
    @Override
    public void onCmdMessageReceived(final String actionType, final LYTMessage lytMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onCmdMessageReceived(actionType, lytMessage);
                    }
                }
            }
        });
    }

    /* 群阅读模式变化 state: 1 开启焚毁, 0 关闭焚毁 */
    @Override
    public void onGroupEphemeralityModel(final String groupId, final int state) {
        // state 1 calls openEphemerality and 0 calls closeEphemerality; any other value reaches no
        // listener method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTReadModelListener lytGroupReadModelListener : lytGroupReadModelListeners) {
                    if (LYTChatManager.this.lytGroupReadModelListeners != null) {
                        if (state == 1) {
                            lytGroupReadModelListener.openEphemerality(groupId);
                        } else if (state == 0) {
                            lytGroupReadModelListener.closeEphemerality(groupId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMassAidesMessage(final LYTMessage lytMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    messageListener.onMassAidesMessage(lytMessage);
                }
            }
        });
    }

    @Override
    public void onMessageReceived(final LYTMessage lytMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onMessageReceived(lytMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onReadMessage(final LYTMessage lytMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onReadMessage(lytMessage);
                    }
                }
            }
        });
    }

    //撤回消息
    @Override
    public void onRevokeMessage(final LYTMessage lytMessage, final int lytRevokeType, final int disType) {
        // lytRevokeType and disType are forwarded unchanged; this class does not interpret them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    messageListener.onRevokeMessage(lytMessage, lytRevokeType, disType);
                }
            }
        });
    }

    @Override
    public void onSyChatMessage() {
        // Carries no data; it only tells each listener that a chat sync callback arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    messageListener.onSyChatMessage();
                }
            }
        });

    }

    @Override
    public void onUserState(LYTBaseBean lytBaseBean) {

    }

    /* 开启会话的焚毁时间 */
    public final void openEphemerality(int chatType, String conversionId) {
        lytzChatManager.openEphemerality(chatType, conversionId);
    }

    /**
     * 移除消息状态监听
     */
    public void removeMessageListener(LYTMessageListener messageListener) {
        if (messageListener != null) {
            // Removing a listener that was never added leaves the list unchanged.
            messageListeners.remove(messageListener);
        }
    }

    /* 移除群阅读模式监听 */
    public void removeReadModelListener(LYTReadModelListener lytGroupReadModelListener) {
        if (lytGroupReadModelListener != null) {
            this.lytGroupReadModelListeners.remove(lytGroupReadModelListener);
        }
    }

    /**
     * 根据conversationId 设置 最新消息 未读数 为0
     */
    public void resetMessageCountById(String conversationId) {
        // Defaults to GroupChat, so conversationId is used without session-id conversion.
        resetMessageCountById(LYTMessage.ChatType.GroupChat.ordinal(), conversationId);
    }

    public void resetMessageCountById(final int chatType, String conversationId) {
        // The reset runs on LYTClient's executor, so the count may still be non-zero when this
        // method returns; the session id is computed inside the task.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
                    lytzChatManager.resetMessageCountById(createSessionId(conversationId));
                } else {
                    lytzChatManager.resetMessageCountById(conversationId);
                }
            }
        });
    }

    /* 文件转发，获取flag */
    public LYTZChatManager retrievalFile(final int chatType, String to, int fileType, String text) {
        // The forwarding helpers go through LYTPlugins.onAssembly before calling the delegate and
        // pass chatType on, so the delegate resolves to itself.
        return LYTPlugins.onAssembly(lytzChatManager).retrievalFile(chatType, to, fileType, text);
    }

    /* 转发用户消息，获取消息的flag */
    public LYTZChatManager retrievalMessage(final int chatType, String to, String text) {
        return LYTPlugins.onAssembly(lytzChatManager).retrievalMessage(chatType, to, text);
    }

    /* 消息撤回
     * to:对方账号
     * messageId：消息Id
     */
    public void revokeMessage(int chatType, String to, final String messageId) {
        // Only Chat converts the peer account; both paths end in revokeMessage(String, String).
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            revokeMessage(createSessionId(to), messageId);
        } else {
            revokeMessage(to, messageId);
        }
    }

    /* 撤回消息
     * @param localMessage 本地消息
     */
    public void revokeMessage(LYTMessage localMessage) {
        lytzChatManager.revokeMessage(localMessage);
    }

    /* 消息撤回
     * to:会话id
     * messageId：消息Id
     */
    public void revokeMessage(String to, final String messageId) {
        lytzChatManager.revokeMessage(to, messageId);
    }

    /* 存储文件的本地路径
     * resourceUrl: 资源地址
     * fileLocalPath:保存的文件路径
     */
    public void saveFileLocalPath(int chatType, String to, final String resourceUrl, final String fileLocalPath) {
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        lytzChatManager.saveFileLocalPath(to, resourceUrl, fileLocalPath);
    }

    /* 存储文件的本地路径
     * to:会话id
     * resourceUrl: 资源地址
     * fileLocalPath:保存的文件路径
     */
    public void saveFileLocalPath(String to, final String resourceUrl, final String fileLocalPath) {
        lytzChatManager.saveFileLocalPath(to, resourceUrl, fileLocalPath);
    }

    /* 插入系统消息 */

    public boolean saveSystemMessage(final LYTMessage lytMessage, boolean needNotify) {
        // The conversation id is set before saving: a session id for Chat, to itself for
        // GroupChat, and left as it was for any other type.
        if (lytMessage.getChatType() == LYTMessage.ChatType.Chat) {
            lytMessage.setConversationId(createSessionId(lytMessage.getTo()));
            // For Chat, the peer's user info, when a listener is set and returns a value, is
            // stored against the session id.
            LYTUserInfoListener lytUserInfoListener = getLYTUserInfoListener();
            if (lytUserInfoListener != null) {
                LYTUserInfo lytUserInfo = lytUserInfoListener.onUserName(lytMessage.getTo());
                if (lytUserInfo != null) {
                    lytzConversationManager.saveSimpleUserInfo(lytUserInfo, lytMessage.conversationId());
                }
            }
        } else if (lytMessage.getChatType() == LYTMessage.ChatType.GroupChat) {/* 群消息 */
            lytMessage.setConversationId(lytMessage.getTo());
        }
        // The notification is posted independently of the save below, so listeners can be told of
        // the message before the save finishes.
        if (needNotify) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (LYTMessageListener messageListener : messageListeners) {
                        if (lytMessage != null) {
                            messageListener.onMessageReceived(lytMessage);
                        }
                    }
                }
            });
        }
        // The save is submitted to LYTClient's main queue and this thread then blocks in
        // future.get() until it completes, turning the queued save into a boolean result.
        Future<Boolean> future = LYTClient.get().executeOnMainQueue2(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return lytzChatManager.saveSystemMessage(lytMessage.conversationId(), lytMessage);
            }
        });
        // A cancelled future, an interrupt or a failure inside the save all yield false; the
        // exceptions are only printed.
        if (!future.isCancelled()) {
            try {
                return future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /* 发送cmd消息 */
    public void sendCMDMessgae(final LYTMessage lytMessage) {
        // Runs on the executor from LYTPlugins.getClient(); the conversation id is always to, with
        // no session-id conversion, whatever the chat type.
        LYTPlugins.getClient().execute(new Runnable() {
            @Override
            public void run() {
                lytMessage.getLytObject().setFromId(getChatConfigPrivate().getUserId());
                lytMessage.getLytObject().setConversationId(lytMessage.getTo());
                // The message is stored, marked SEND_IN and announced to listeners before the
                // delegate's sendCMDMessage is called.
                lytzConversationManager.putMessage(lytMessage);
                lytMessage.setSendSate(SendState.SEND_IN.ordinal());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LYTMessageListener messageListener : messageListeners) {
                            if (lytMessage != null) {
                                messageListener.onMessageChanged(lytMessage, lytMessage.getSendState());
                            }
                        }
                    }
                });
                lytzChatManager.sendCMDMessage(lytMessage);
            }
        });
    }

    /* 发送文件回执 */

    public void sendFileReceipt(final LYTMessage lytMessage) {
        // On LYTClient's executor: sender id and read flag 1 are set, Chat messages get a session
        // id and peer user info, then the delegate's generic sendMessage sends it, not
        // sendFileMessage.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                lytMessage.setFromId(getChatConfigPrivate().getUserId());
                lytMessage.getLytObject().setIsRead(1);
                if (lytMessage.getChatType() == LYTMessage.ChatType.Chat) {
                    lytMessage.setConversationId(createSessionId(lytMessage.getTo()));
                    /*  get the chat remote user information */
                    LYTUserInfoListener lytUserInfoListener = getLYTUserInfoListener();
                    if (lytUserInfoListener != null) {
                        LYTUserInfo lytUserInfo = lytUserInfoListener.onUserName(lytMessage.getTo());
                        if (lytUserInfo != null) {
                            lytzConversationManager.saveSimpleUserInfo(lytUserInfo, lytMessage.conversationId());
                        }
                    }
                }
                lytzChatManager.sendMessage(lytMessage);
            }
        });
    }

    /* 发送阅读模式配置消息 */
    public synchronized void sendGroupReadModelMessage(LYTMessage lytMessage) {
        // Synchronized so two read-model changes on this instance cannot interleave their local
        // updates and sends.
        lytMessage.setFromId(getChatConfigPrivate().getUserId());
        // Group messages are sent without touching local read-model state; that is applied in
        // onChatMessageState once SEND_SUCCESS arrives.
        if (lytMessage.getChatType() == LYTMessage.ChatType.GroupChat) {
            lytMessage.setConversationId(lytMessage.getTo());
            lytzChatManager.sendMessage(lytMessage);
        } else if (lytMessage.getChatType() == LYTMessage.ChatType.Chat) {
            // Private chats apply the mode locally before sending; a type other than GroupChat or
            // Chat is not sent at all.
            lytMessage.setConversationId(createSessionId(lytMessage.getTo()));
            String messageType = lytMessage.getLytObject().getLytzMessageBody().getMessageType();
            if (messageType.equals(LYTMessage.Type.READMODELABNOMAL.getName())) {
                /* 设置当前会话阅读模式  --阅后即焚 */
                lytzConversationManager.setGroupEphemerality(lytMessage.conversationId(), 1, lytMessage.getTo());
            } else if (messageType.equals(LYTMessage.Type.READMODELNOMAL.getName())) {
                /* 关闭阅后即焚模式 */
                lytzConversationManager.setGroupEphemerality(lytMessage.conversationId(), 0, lytMessage.getTo());
            } else if (messageType.equals(LYTMessage.Type.READMODELCLEAR.getName())) {
                /* 清除焚毁消息 */
                lytzConversationManager.clearEphemeralityMessage(lytMessage.conversationId());
            }
            lytzChatManager.sendMessage(lytMessage);
        }
    }

    /* 发送消息 */
    public void sendMessage(final LYTMessage lytMessage) {
        // putMessage runs on every call, resends included, before any conversation id is assigned
        // here.
        lytMessage.setFromId(getChatConfigPrivate().getUserId());
        lytMessage.getLytObject().setIsRead(1);
        lytzConversationManager.putMessage(lytMessage);
        // A message already in SEND_ERROR is a resend: it is flagged and skips the id, read-model,
        // index and save steps below, going straight to notification and dispatch.
        if (lytMessage.getSendState() == SendState.SEND_ERROR.ordinal()) {
            lytMessage.setResend(true);
        } else {
            if (lytMessage.getChatType() == LYTMessage.ChatType.Chat) {/* 私聊 */
                // Mass-aide messages build their session id from a fixed peer id instead of the
                // recipient, and skip read model and user info.
                if (lytMessage.getLytObject().getLytzMessageBody().getMessageType().equals(LYTMessage.Type.MASSAIDES.getName())) {
                    lytMessage.setConversationId(createSessionId("900000"));
                } else {
                    lytMessage.setConversationId(createSessionId(lytMessage.getTo()));
                    /* 获取阅读模式 */
                    lytMessage.setReadModel(lytzConversationManager.getReadModel(lytMessage.conversationId()));
                    /* get the chat remote user information */
                    LYTUserInfoListener lytUserInfoListener = getLYTUserInfoListener();
                    if (lytUserInfoListener != null) {
                        LYTUserInfo lytUserInfo = lytUserInfoListener.onUserName(lytMessage.getTo());
                        if (lytUserInfo != null) {
                            lytzConversationManager.saveSimpleUserInfo(lytUserInfo, lytMessage.conversationId());
                        }
                    }
                }
            } else if (lytMessage.getChatType() == LYTMessage.ChatType.ChatRoom) {/* 聊天室 */
                // Chat rooms and groups use to directly and copy the conversation's read model
                // onto the message; COMMENT uses to with no read model.
                lytMessage.setConversationId(lytMessage.getTo());
                lytMessage.setReadModel(lytzConversationManager.getReadModel(lytMessage.conversationId()));
            } else if (lytMessage.getChatType() == LYTMessage.ChatType.GroupChat) {/* 群消息 */
                lytMessage.setConversationId(lytMessage.getTo());
                lytMessage.setReadModel(lytzConversationManager.getReadModel(lytMessage.conversationId()));
            } else if (lytMessage.getChatType() == LYTMessage.ChatType.COMMENT) {
                lytMessage.setConversationId(lytMessage.getTo());
            }

            // The key is getSqlName() followed by the conversation id, e.g. prefix P and
            // conversation g1 give Pg1; the same key fetches the next chat index and saves the
            // message.
            String sql = getSqlName() + lytMessage.getLytObject().getConversationId();
            /* 获取消息index */
            long chatNextIndex = lytzConversationManager.getChatIndex(sql);
            lytMessage.getLytObject().setChatIndex(chatNextIndex);
            // COMMENT messages get an index and are saved but never create or update a
            // conversation entry.
            if (lytMessage.getChatType() != LYTMessage.ChatType.COMMENT) {
                lytzConversationManager.saveConversation(lytMessage);
            }
            // SEND_IN (1) is set before saving so the stored row and the first listener callback
            // both show the message in progress.
            lytMessage.setSendSate(SendState.SEND_IN.ordinal());
            lytzConversationManager.saveLYTMessage(sql, lytMessage);
        }
        // For resends, listeners get whatever state the message already had, e.g. SEND_ERROR (3).
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTMessageListener messageListener : messageListeners) {
                    if (lytMessage != null) {
                        messageListener.onMessageChanged(lytMessage, lytMessage.getSendState());
                    }
                }
            }
        });
        // TXT, MULTI_VIDEO and any unlisted type use plain sendMessage; only IMAGE, VOICE and FILE
        // use their own delegate methods.
        String type = LYTMessage.getMessageType(lytMessage);
        /* 按消息类型选择发送方式 */
        if (LYTMessage.Type.TXT.getName().equals(type) || LYTMessage.Type.MULTI_VIDEO.getName().equals(type)) {
            lytzChatManager.sendMessage(lytMessage);
        } else if (LYTMessage.Type.IMAGE.getName().equals(type)) {
            lytzChatManager.sendImageMessage(lytMessage);
        } else if (LYTMessage.Type.VOICE.getName().equals(type)) {
            lytzChatManager.sendVoiceMessage(lytMessage);
        } else if (LYTMessage.Type.FILE.getName().equals(type)) {
            lytzChatManager.sendFileMessage(lytMessage);
        } else {
            lytzChatManager.sendMessage(lytMessage);
        }
    }

    /* 发送离线消息回执 */
    public void sendOfflineMessage(List<String> chatIdList) {
        lytzChatManager.sendOfflineMessage(chatIdList);
    }

    /* 批量发送已读消息 */
    public void sendReadMaxMessage(final LYTMessage lytMessage, String conversationId) {
        lytzChatManager.sendReadMaxMessage(lytMessage, conversationId);
    }

    /* 发送已读回执消息 */
    public void sendReadReceiptMessage(final LYTMessage lytMessage) {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // Only Chat receipts get a session id and the current user as sender; other types
                // go out as built.
                if (lytMessage.getChatType() == LYTMessage.ChatType.Chat) {
                    lytMessage.setConversationId(createSessionId(lytMessage.getTo()));
                    lytMessage.setFromId(getUserId());
                }
                lytzChatManager.sendMessage(lytMessage);
            }
        });
    }

    /* 发送撤回消息的消息体 */
    public void sendRevokeMessage(LYTMessage lytMessage) {
        lytzChatManager.sendMessage(lytMessage);
    }

    /* 查询透传消息并逐条发送已读回执 */
    public void transferMessage() {
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                // Each queried message becomes one read receipt built from its message id, chat
                // index and to, and each sendReadReceiptMessage call queues its own task on the
                // executor.
                List<LYTMessage> msgList = lytzConversationManager.queryTransferMessage();
                if (msgList != null && msgList.size() > 0) {
                    for (LYTMessage lytMessage : msgList) {
                        LYTMessage lytMessage2 = LYTMessage.createReadReceiptMessage(lytMessage.getMessageId(), lytMessage.getChatIndex(), lytMessage.getTo());
                        sendReadReceiptMessage(lytMessage2);
                    }
                }
            }
        });
    }

    /* 更新AT状态
     * messageId：指定更改AT_STATE
     * to : 私聊 对方账号, 其它 会话id
     */
    public void updateAtState(int chatType, String to, String messageId, int atState) {
        // Same Chat conversion rule as the other to-based methods, then forwarded through
        // LYTPlugins.onAssembly.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        LYTPlugins.onAssembly(lytzChatManager).updateAtState(to, messageId, atState);
    }

    /* 更新某一条消息的阅后即焚计时
     * to:（私聊 对方账号， 群聊-- 群id）
     * durable 阅读时长
     */
    public void updateReadMessageSecretTimer(int chatType, String to, final String messageId, long keyTime, final int durable) {
        // keyTime and durable pass through unchanged; only to is converted for Chat.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            to = createSessionId(to);
        }
        lytzChatManager.updateReadMessageSecretTimer(to, messageId, keyTime, durable);
    }

    /* 更新语音的阅读状态 */
    public void updateVoiceReadState(String to, final String messageId, int voiceReadState) {
        // to is passed as given, with no session-id conversion for private chats.
        LYTPlugins.onAssembly(lytzChatManager).updateVoiceReadState(to, messageId, voiceReadState);
    }

}
