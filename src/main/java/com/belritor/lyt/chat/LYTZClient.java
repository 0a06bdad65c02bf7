/*
 * Builds and holds the lower-level managers that LYTClient wraps, wiring them together in creat.
 * The conversation manager and the MQTT manager are created first. They are then passed into the
 * group, chat, comment, chat-room and user managers that depend on them, so those managers share
 * single instances. The chat manager also receives the file manager and the context through
 * setters after construction. Only the push manager is created lazily, on the first call to
 * getLYTPushManeger. An instance made with the public constructor instead of creat has every other
 * manager null.
 */
package com.belritor.lyt.chat;

import android.content.Context;

import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.function.LYTPushFunction;
import com.belritor.lyt.chat.listener.LYTUserInfoListener;
import com.belritor.lyt.chat.manager.LYTChatConfigManager;
import com.belritor.lyt.chat.manager.LYTMChatRoomManager;
import com.belritor.lyt.chat.manager.LYTMCommentManager;
import com.belritor.lyt.chat.manager.LYTMGroupManager;
import com.belritor.lyt.chat.manager.LYTMQTTManager;
import com.belritor.lyt.chat.manager.LYTMUserManager;
import com.belritor.lyt.chat.manager.LYTZChatManager;
import com.belritor.lyt.chat.manager.LYTZChatRoomManager;
import com.belritor.lyt.chat.manager.LYTZCommentManager;
import com.belritor.lyt.chat.manager.LYTZConversationManager;
import com.belritor.lyt.chat.manager.LYTZFileManager;
import com.belritor.lyt.chat.manager.LYTZGroupManager;
import com.belritor.lyt.chat.manager.LYTZPushManeger;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.subject.LYTFileSubject;
import com.belritor.lyt.chat.manager.subject.LYTSubject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LYTZClient {
    private LYTChatConfigManager lytChatConfigManager;
    private LYTFileSubject fileSubject;
    private LYTSubject MUserManager;
    /**
     * Declared as LYTFunction; creat stores a LYTZUserManager here. groupManager and
     * chatRoomManager are typed the same way and hold the LYTZ implementations.
     */
    private LYTFunction userManager;
    private LYTUserInfoListener userInfoListener;
    private LYTFunction groupManager;
    private LYTZChatManager chatManager;
    private LYTFunction chatRoomManager;
    private LYTZConversationManager conversationManager;

    private LYTMQTTManager mqttManager;
    private LYTMUserManager lytmUserManager;
    private LYTMCommentManager lytmCommentManager;
    private LYTMChatRoomManager lytmChatRoomManager;
    private LYTZCommentManager lytzCommentManager;
    private LYTMGroupManager lytmGroupManager;
    private LYTPushFunction lytPushFunction;
    private ExecutorService mainQueue = Executors.newSingleThreadExecutor();

    public LYTZClient() {
    }

    /**
     * Package-private factory called by LYTClient.init. On the freshly constructed instance every
     * getter returns null, so each branch runs once. The order matters: later constructors read
     * the conversation and MQTT managers through the getters, and would get null if those were
     * built afterwards.
     */
    static LYTZClient creat(Context context) {
        LYTZClient mLYTZClient = new LYTZClient();
        if (mLYTZClient.getLYTChatConfigManager() == null) {
            mLYTZClient.lytChatConfigManager = new LYTChatConfigManager(context);
        }
        if (mLYTZClient.getUserManager() == null) {
            mLYTZClient.userManager = new LYTZUserManager();
        }
        if (mLYTZClient.getMQTTManager() == null) {
            mLYTZClient.mqttManager = new LYTMQTTManager(context);
        }
        if (mLYTZClient.getFileManager() == null) {
            mLYTZClient.fileSubject = new LYTZFileManager(context);
        }
        if (mLYTZClient.getLYTZConversationManager() == null) {
            mLYTZClient.conversationManager = new LYTZConversationManager();
        }
        if (mLYTZClient.getLYTZChatRoomManager() == null) {
            mLYTZClient.chatRoomManager = new LYTZChatRoomManager();
        }
        if (mLYTZClient.getLYTZGroupManager() == null) {
            mLYTZClient.groupManager = new LYTZGroupManager(mLYTZClient.getLYTZConversationManager());
        }
        // The chat manager gets its MQTT manager, file manager and context through setters rather
        // than its constructor. All three are set here, before creat returns the client.
        if (mLYTZClient.getLYTZChatManager() == null) {
            mLYTZClient.chatManager = new LYTZChatManager(mLYTZClient.getLYTZConversationManager());
            mLYTZClient.chatManager.setMQTTManager(mLYTZClient.getMQTTManager());
            mLYTZClient.chatManager.setFileManager(mLYTZClient.getFileManager());
            mLYTZClient.chatManager.setContext(context);
        }
        if (mLYTZClient.getLYTMUserManager() == null) {
            mLYTZClient.lytmUserManager = new LYTMUserManager(mLYTZClient.getMQTTManager(), mLYTZClient.getLYTZConversationManager());
        }
        if (mLYTZClient.getLYTMCommentManager() == null) {
            mLYTZClient.lytmCommentManager = new LYTMCommentManager(mLYTZClient.getMQTTManager());
        }
        if (mLYTZClient.getLYTMChatRoomManager() == null) {
            mLYTZClient.lytmChatRoomManager = new LYTMChatRoomManager(mLYTZClient.getMQTTManager(), mLYTZClient.getLYTZConversationManager());
        }
        if (mLYTZClient.getLYTZCommentManager() == null) {
            mLYTZClient.lytzCommentManager = new LYTZCommentManager(mLYTZClient.getMQTTManager(), mLYTZClient.getLYTZConversationManager());
        }
        if (mLYTZClient.getLYTMGroupManager() == null) {
            mLYTZClient.lytmGroupManager = new LYTMGroupManager(mLYTZClient.getMQTTManager(), mLYTZClient.getLYTZConversationManager());
        }
        return mLYTZClient;
    }

    /**
     * Package-private, like getLYTChatConfigManager and getMQTTManager, so only classes in this
     * package, such as LYTClient, can reach it.
     */
    LYTFileSubject getFileManager() {
        return (fileSubject);
    }

    LYTChatConfigManager getLYTChatConfigManager() {
        return (lytChatConfigManager);
    }

    public LYTMChatRoomManager getLYTMChatRoomManager() {
        return (lytmChatRoomManager);
    }

    public LYTMCommentManager getLYTMCommentManager() {
        return (lytmCommentManager);
    }

    public LYTMGroupManager getLYTMGroupManager() {
        return (lytmGroupManager);
    }

    public LYTMUserManager getLYTMUserManager() {
        return (lytmUserManager);
    }

    /**
     * Creates the push manager on the first call and returns the cached one afterwards.
     */
    public LYTPushFunction getLYTPushManeger() {
        if (lytPushFunction == null) {
            lytPushFunction = new LYTZPushManeger();
        }
        return (lytPushFunction);
    }

    public LYTZChatManager getLYTZChatManager() {
        return (chatManager);
    }

    public LYTFunction getLYTZChatRoomManager() {
        return (chatRoomManager);
    }

    public LYTZCommentManager getLYTZCommentManager() {
        return (lytzCommentManager);
    }

    public LYTZConversationManager getLYTZConversationManager() {
        return (conversationManager);
    }

    public LYTFunction getLYTZGroupManager() {
        return (groupManager);
    }

    LYTMQTTManager getMQTTManager() {
        return (mqttManager);
    }

    public LYTFunction getUserManager() {
        return (userManager);
    }

    /**
     * Depends on creat having built chatManager; an instance from the bare constructor has it
     * null.
     */
    public void setUserInfoListener(LYTUserInfoListener userInfoListener) {
        chatManager.setUserInfoListener(userInfoListener);
    }
}
