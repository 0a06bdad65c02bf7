/*
 * Bridges conversation, group, chat-room and notification events from the local conversation store
 * to registered listeners, and fronts that store for queries and updates. The constructor
 * registers this object as an observer of the LYTZConversationManager it is given. The store then
 * calls the on… methods, which post a runnable to the shared handler and pass the event to each
 * listener in the matching list. Group member events also keep MQTT subscriptions and local
 * conversations in step with the current user's membership. Most other public methods delegate
 * straight to the store, a few through LYTClient's executor, and setChatManager must run before
 * the two ephemerality callbacks.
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
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.bean.session.LYTConversationInfo;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.function.LYTConversationFunction;
import com.belritor.lyt.chat.listener.LYTChatRoomListener;
import com.belritor.lyt.chat.listener.LYTConversationListener;
import com.belritor.lyt.chat.listener.LYTGroupListener;
import com.belritor.lyt.chat.listener.LYTNotificationListener;
import com.belritor.lyt.chat.manager.observer.LYTChatObserver;
import com.belritor.lyt.chat.manager.observer.LYTConversationObserver;
import com.belritor.lyt.chat.manager.subject.LYTConversationSubject;
import com.belritor.lyt.chat.manager.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class LYTConversationManager extends LYTBaseManager implements LYTConversationFunction, LYTConversationObserver {

    private boolean isStart = false;
    /**
     * Each list is read by posted runnables and changed by the add and remove methods, so it is
     * a CopyOnWriteArrayList: a listener may remove itself while it is called.
     */
    private List<LYTChatRoomListener> lytChatRoomListeners = new CopyOnWriteArrayList<LYTChatRoomListener>();
    private List<LYTGroupListener> lytGroupListener = new CopyOnWriteArrayList<LYTGroupListener>();
    private List<LYTConversationListener> lytConversationListeners = new CopyOnWriteArrayList<LYTConversationListener>();
    private List<LYTNotificationListener> lytNotificationListeners = new CopyOnWriteArrayList<LYTNotificationListener>();
    /**
     * 本地会话管理
     */
    private LYTZConversationManager conversationManager;
    /**
     * Set only by setChatManager; clearEphemeralityMessage and onGroupEphemeralityModel call it
     * directly, so setChatManager must have run before either is triggered.
     */
    private LYTChatObserver lytChatObserver;

    public LYTConversationManager(LYTConversationSubject conversationSubject) {
        super();
        // Only a LYTZConversationManager subject is kept and observed; with any other subject
        // conversationManager stays null, so every delegating method here needs such a subject.
        if (conversationSubject instanceof LYTZConversationManager) {
            conversationManager = (LYTZConversationManager) conversationSubject;
            conversationManager.registerObserver(this);
        }
    }

    public void addChatRoomListener(LYTChatRoomListener lytChatRoomListener) {
        if (lytChatRoomListener == null) {
            return;
        }
        // The contains check keeps each listener in the list at most once, so a repeated add does
        // not double its callbacks.
        if (!lytChatRoomListeners.contains(lytChatRoomListener)) {
            lytChatRoomListeners.add(lytChatRoomListener);
        }
    }

    public void removeChatRoomListener(LYTChatRoomListener lytChatRoomListener) {
        if (lytChatRoomListener == null) {
            return;
        }
        // Removing a listener that was never added does nothing.
        if (lytChatRoomListeners.contains(lytChatRoomListener)) {
            lytChatRoomListeners.remove(lytChatRoomListener);
        }
    }

    public void addGroupListener(LYTGroupListener lytGroupListener) {
        if (lytGroupListener == null) {
            return;
        }
        if (!this.lytGroupListener.contains(lytGroupListener)) {
            this.lytGroupListener.add(lytGroupListener);
        }
    }

    @Override
    public void addNotification(final String sessionId, final LYTZMessageBody lytzMessageBody) {
        // The body type is checked inside the posted runnable, so a body that is not a
        // LYTZNotificationBody reaches no listener and is dropped without error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTNotificationListener listener : lytNotificationListeners) {
                    if (listener != null && lytzMessageBody instanceof LYTZNotificationBody) {
                        listener.addNotification(sessionId, (LYTZNotificationBody) lytzMessageBody);
                    }
                }
            }
        });
    }

    public void addNotificationListener(LYTNotificationListener lytNotificationListener) {
        if (lytNotificationListener == null) {
            return;
        }
        if (!lytNotificationListeners.contains(lytNotificationListener)) {
            lytNotificationListeners.add(lytNotificationListener);
        }
    }

    @Override
    public void clearEphemeralityMessage(String chatRoomId) {
        // Handed straight to the chat manager on the calling thread instead of being posted
        // through the handler like the listener events.
        lytChatObserver.onClearEphemeralityMessage(chatRoomId);
    }

    public void removeGroupListener(LYTGroupListener lytGroupListener) {
        if (lytGroupListener == null) {
            return;
        }
        if (this.lytGroupListener.contains(lytGroupListener)) {
            this.lytGroupListener.remove(lytGroupListener);
        }
    }

    public void removeNotificationListener(LYTNotificationListener lytNotificationListener) {
        if (lytNotificationListener == null) {
            return;
        }
        if (this.lytNotificationListeners.contains(lytNotificationListener)) {
            this.lytNotificationListeners.remove(lytNotificationListener);
        }
    }

    public void deleteChatRoomByRoomId(String chatRoomId) {
        conversationManager.deleteChatRoomByRoomId(chatRoomId);
    }

    public void deleteConversation(String sessionId) {
        conversationManager.deleteConversation(sessionId);
    }

    public void deleteMemberToChatRoom(String roomId, List<LYTChatMember> members) {
        conversationManager.deleteMemberToChatRoom(roomId, members);
    }

    @Override
    public void onAddChatRoom(final LYTCChatRoom lytCChatRoom) {
        // Like every listener callback here, the event is posted to the shared handler, so
        // listeners run on that handler's thread after this method returns, in the order they were
        // added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTChatRoomListener listener : lytChatRoomListeners) {
                    if (listener != null) {
                        listener.onAddChatRoom(lytCChatRoom);
                    }
                }
            }
        });
    }

    @Override
    public void onAddMember(final LYTAGroup lytAGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // userIds and userNames are filled in step, so index i of each describes the same
                // member; e.g. members u1/n1 and u2/n2 give [u1, u2] and [n1, n2].
                List<String> userIds = new ArrayList<>();
                List<String> userNames = new ArrayList<>();
                List<LYTGroupMemberInfo> addMember = lytAGroup.getMembers();
                for (LYTGroupMemberInfo lytAMemberInfo : addMember) {
                    userIds.add(lytAMemberInfo.getUserId());
                    userNames.add(lytAMemberInfo.getUserName());
                }
                // When the current user is among the added members, the group is subscribed
                // through the MQTT manager and saved as a group-chat conversation before any
                // listener is told.
                if (userIds.contains(getUserId())) {
                    LYTClient.get().getMQTTManager().subscribeGroup(lytAGroup.getGroupId());
                    conversationManager.saveConversation(lytAGroup.getGroupId(), LYTMessage.ChatType.GroupChat.ordinal());
                }
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onAddMember(lytAGroup.getGroupId(), userIds, userNames);
                    }
                }
            }
        });
    }

    @Override
    public void onAddMembersToChatRoom(final String roomId, final List<LYTChatMember> members) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTChatRoomListener listener : lytChatRoomListeners) {
                    if (listener != null) {
                        listener.onAddMembersToChatRoom(roomId, members);
                    }
                }
            }
        });
    }

    @Override
    public void onCreateGroup(final LYTGroupInfo lytAGroup) {
        // sendOfflineMessage runs on the caller's thread, with a one-element list holding "-1",
        // before the listener notification is posted.
        List<String> sysIds = new ArrayList<>();
        sysIds.add("-1");
        LYTClient.get().getChatManager().sendOfflineMessage(sysIds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        // The actor reported to listeners is the operator ID, or the group owner's
                        // ID when the operator ID is null or empty; e.g. operateId "" and owner
                        // "u7" give "u7".
                        String action = TextUtils.isEmpty(lytAGroup.getOperateId()) ? lytAGroup.getGroupOwnerId() : lytAGroup.getOperateId();
                        listener.onAddGroup(lytAGroup.getGroupId(), lytAGroup.getGroupName(), lytAGroup.getGroupPicture(), lytAGroup.getMemberCount(), action);
                    }
                }
            }
        });
    }

    @Override
    public void onDeleMember(final LYTAGroup lytAGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> userIds = new ArrayList<>();
                List<String> userNames = new ArrayList<>();
                List<LYTGroupMemberInfo> addMember = lytAGroup.getMembers();
                for (LYTGroupMemberInfo lytAMemberInfo : addMember) {
                    userIds.add(lytAMemberInfo.getUserId());
                    userNames.add(lytAMemberInfo.getUserName());
                }
                // Same membership check as onAddMember, but undoing the subscription and
                // conversation, and it also completes before the listeners are notified.
                if (userIds.contains(getUserId())) {
                    // 从MQTT取消订阅
                    LYTClient.get().getMQTTManager().unSubscribeRoomAndGroup(lytAGroup.getGroupId());
                    // 删除本地会话
                    conversationManager.deleteConversation(lytAGroup.getGroupId());
                }

                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onDeleMember(lytAGroup.getGroupId(), userIds, userNames);
                    }
                }
            }
        });
    }

    @Override
    public void onDeleteChatRoom(final LYTCChatRoom lytcChatRoom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTChatRoomListener listener : lytChatRoomListeners) {
                    if (listener != null) {
                        listener.onDeleteChatRoom(lytcChatRoom);
                    }
                }
            }
        });
    }

    @Override
    public void onDeleteGroup(final String groupId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onDeleteGroup(groupId);
                    }
                }
            }
        });
    }

    @Override
    public void onDeleteMemberChatRoom(final String roomId, final List<LYTChatMember> members) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTChatRoomListener listener : lytChatRoomListeners) {
                    if (listener != null) {
                        listener.onDeleteMemberChatRoom(roomId, members);
                    }
                }
            }
        });
    }

    @Override
    public void onGroupEphemeralityModel(String groupId, int type) {
        // Same direct hand-off to the chat manager as clearEphemeralityMessage.
        lytChatObserver.onGroupEphemeralityModel(groupId, type);
    }

    @Override
    public void onLeaveGropup(final LYTLGroup lytLGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onLeaveGroup(lytLGroup.getGroupId(), lytLGroup.getUserId());
                    }
                }
            }
        });
    }

    @Override
    public LYTZConversationManager queryLocalsession() {
        // The name passed to the store is the app key immediately followed by the user ID, with no
        // separator; e.g. app key "k1" and user "u2" give "k1u2".
        String sql = getChatConfigPrivate().getAppkey() + getChatConfigPrivate().getUserId();
        return conversationManager.queryLocalsession(sql);
    }

    @Override
    public void onLoadGroupSuccess() {
        isStart = true;
        new QueryLocalThread().start();
    }

    public LYTZConversationManager querySimpleLocalsession(int groupOrChat, String sessionId) {
        // For a one-to-one chat the caller passes the peer's ID, which the chat manager turns into
        // the session ID; any other chat type passes its ID through unchanged.
        if (groupOrChat == LYTMessage.ChatType.Chat.ordinal()) {
            sessionId = LYTClient.get().getChatManager().createSessionId(sessionId);
        }
        return conversationManager.querySimpleLocalsession(sessionId);
    }

    public LYTConversationInfo querySySimpleLocalsession(int groupOrChat, String sessionId) throws ExecutionException, InterruptedException {
        if (groupOrChat == LYTMessage.ChatType.Chat.ordinal()) {
            sessionId = LYTClient.get().getChatManager().createSessionId(sessionId);
        }
        final String finalSessionId = sessionId;
        // The query runs as a task on LYTClient's executor while this thread blocks in future.get;
        // an exception inside the query surfaces as ExecutionException, and interruption while
        // waiting as InterruptedException.
        Future<Object> future = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return conversationManager.querySySimpleLocalsession(finalSessionId);
            }
        });
        Object session = future.get();
        // A null result or any object that is not a LYTConversationInfo gives null.
        if (session instanceof LYTConversationInfo) {
            return (LYTConversationInfo) session;
        }
        return null;
    }

    @Override
    public void onUpdateGropup(final LYTUGroup lytUGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onUpdateGroup(lytUGroup.getGroupId(), lytUGroup.getGroupName(), lytUGroup.getGroupPicture());
                    }
                }
            }
        });
    }

    @Override
    public void onUpdateGropupMember(final LYTUMember lytUMember) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        listener.onUpdateGroupMember(lytUMember.getGroupId(), lytUMember.getUserId());
                    }
                }
            }
        });
    }

    @Override
    public void onUpdateGroupOwner(final String groupId, final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTGroupListener listener : lytGroupListener) {
                    if (listener != null) {
                        // The owner change reaches listeners through their onUpdateGroupAdmin
                        // callback.
                        listener.onUpdateGroupAdmin(groupId, userId);
                    }
                }
            }
        });
    }

    public class QueryLocalThread extends Thread {
        @Override
        public void run() {
        }
    }

    @Override
    public void syNotification(final String sessionId, final String notificationId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTNotificationListener listener : lytNotificationListeners) {
                    if (listener != null) {
                        listener.syNotification(sessionId, notificationId);
                    }
                }
            }

        });
    }

    @Override
    public void deletaGropNotice(final String groupId, final String notificationId, final String fromId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LYTNotificationListener listener : lytNotificationListeners) {
                    if (listener != null) {
                        // Listeners receive the group ID, notification ID and sender ID in that
                        // order.
                        listener.onDeleteNotification(groupId, notificationId, fromId);
                    }
                }
            }
        });
    }

    /**
     * 创建单人会话sessionID
     */
    public String createSessionId(String sessionId, String otherId) {
        // Joining the two IDs in compare order makes the key the same whichever ID is passed
        // first, as long as they still differ after compare strips non-alphanumerics; e.g. ("b",
        // "ab") and ("ab", "b") both hash "bab".
        if (compare(sessionId, otherId) > 0) {
            sessionId = otherId + sessionId;
        } else {
            sessionId += otherId;
        }
        return Md5Utils.md5Hex(sessionId);
    }

    /**
     * Orders IDs by length first and then by character code, after removing every character
     * outside 0-9, a-z and A-Z; e.g. "u-12" against "ab9" compares "u12" with "ab9", equal length,
     * 'u' above 'a', so 1.
     */
    public int compare(String sessionId, String otherId) {
        sessionId = sessionId.replaceAll("[^0-9a-zA-Z]", "");
        otherId = otherId.replaceAll("[^0-9a-zA-Z]", "");
        if (sessionId.length() > otherId.length()) {
            return 1;
        } else if (sessionId.length() < otherId.length()) {
            return -1;
        }
        int l = sessionId.length();
        char[] sessionIdchar = sessionId.toCharArray();
        char[] otherIdchar = otherId.toCharArray();
        for (int i = 0; i < l; i++) {
            if (sessionIdchar[i] < otherIdchar[i]) {
                return -1;
            } else if (sessionIdchar[i] > otherIdchar[i]) {
                return 1;
            }
        }
        // Equal stripped strings also return 1, so the result is only ever 1 or -1, and
        // createSessionId then puts otherId first.
        return 1;
    }

    public void saveConversation(LYTCChatRoom lytcChatRoom) {
        conversationManager.saveConversation(lytcChatRoom);
    }

    /**
     * 创建新的会话表
     *
     * @param userId
     */
    public void createTable(String userId) {
        conversationManager.createTable2(userId);
    }

    /**
     * session表中是否存在群或讨论组
     */
    public List<LYTGroupInfo> localAllGroupList() {
        return conversationManager.localAllGroupList();
    }

    public List<LYTGroupInfo> myGroups() {
        return conversationManager.myGroups();
    }

    /**
     * session表中是否存在聊天室
     */
    public List<LYTChatRoom> localChatRoomList() {
        return conversationManager.localChatRoomList(getSqlName());
    }

    public void savaChatRoom(List<LYTChatRoom> rooms) {
        // Rooms are saved one store call at a time in list order; an empty list saves nothing.
        for (LYTChatRoom room : rooms) {
            conversationManager.savaChatRoom(room);
        }
    }

    public void savaChatRoomInfo(List<LYTChatRoom> rooms) {
        for (LYTChatRoom room : rooms) {
            // Each room is stored under its own room ID taken from the room itself.
            conversationManager.savaChatRoomInfo(room.getRoomId(), room);
        }
    }

    public void setChatManager(LYTChatManager chatManager) {
        lytChatObserver = chatManager;
    }

    public List<LYTGroupInfo> selfManagerdGroup() {
        return conversationManager.selfManagerdGroup();
    }

    public List<LYTMessage> queryTransferMessage() {
        return conversationManager.queryTransferMessage();
    }

    public long getAllConverstaionUnreadMeaagageCount() {
        return conversationManager.getAllConverstaionUnreadMeaagageCount();
    }

    public void saveSystemConversation(int chatType, String to, int hidded) {
        // A non-empty target is saved as given; without one, only the one-to-one chat type gets an
        // ID, built by createSessionId from the user ID and the app key followed by the company
        // code, and any other chat type saves nothing.
        if (to != null && !TextUtils.isEmpty(to)) {
            saveSystemConversation(to, hidded);
        } else if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            saveSystemConversation(createSessionId(getUserId(), getAppkey() + getCompanyCode()), hidded);
        }
    }

    public void saveSystemConversation(String to, int hidded) {
        conversationManager.saveSystemConversation(to, hidded);
    }

    public boolean deleteCONVRById(String id, boolean isDelete) {
        return conversationManager.deleteCONVRById(id, isDelete);
    }

    public void updateUserInfo(LYTUserInfo lytUserInfo) {
        conversationManager.updateUserInfo(getSqlName(), lytUserInfo);
    }

    public void updateConverstaionDisturb(final String converstaionId, final int disturb) {
        // Unlike the other update methods, this one queues the write on LYTClient's executor and
        // returns before it is applied.
        LYTClient.get().execute(new Runnable() {
            @Override
            public void run() {
                conversationManager.updateConverstaionDisturb(converstaionId, disturb);
            }
        });
    }

    public void updateConverstaionOrder(int time, String converstaionId, int order) {
        conversationManager.updateConverstaionOrder(time, converstaionId, order);
    }

    public void updateConverstaionOrder(String converstaionId, int hidden) {
        conversationManager.updateConverstaionOrder(converstaionId, hidden);
    }

    /**
     * 查询会话中的视频消息，单聊时先换算会话ID
     */
    public LYTMessage getVideoMessage(int groupOrChat, final String sessionId) throws ExecutionException, InterruptedException {
        // Uses the same blocking executor query as querySySimpleLocalsession; a result that is not
        // a LYTMessage, null included, gives null.
        String messageID = sessionId;
        if (groupOrChat == LYTMessage.ChatType.Chat.ordinal()) {
            messageID = LYTClient.get().getChatManager().createSessionId(sessionId);
        }
        final String finalSessionId = messageID;
        Future<Object> future = LYTClient.get().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return conversationManager.getVideoMessage(finalSessionId);
            }
        });
        Object o = future.get();
        if (o instanceof LYTMessage) {
            return (LYTMessage) o;
        }
        return null;
    }

}
