/*
 * Provides a single process-wide chat client. Once initialized with an Android context, it builds
 * a LYTZClient holding the lower-level managers and wraps them in the public manager objects its
 * getters hand out. init creates the LYTZClient, a cached thread pool and a LYTChatConfigPrivate,
 * then eagerly builds the chat, chat-room, user, group and conversation wrappers. The file,
 * comment and push wrappers are built lazily on first request. setES, setConfig, setClientType and
 * setFunction update the shared ApiModule or the config, and all but the four-argument init return
 * the client for chaining. exit closes the MQTT connection and drops the references, so init must
 * run again before the getters are used.
 */
package com.belritor.lyt.chat;

import android.content.Context;

import com.belritor.lyt.chat.api.modules.ApiModule;
import com.belritor.lyt.chat.config.LYTChatConfig;
import com.belritor.lyt.chat.config.LYTChatConfigPrivate;
import com.belritor.lyt.chat.listener.LYTUserInfoListener;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.belritor.lyt.chat.manager.LYTChatManager;
import com.belritor.lyt.chat.manager.LYTChatRoomManager;
import com.belritor.lyt.chat.manager.LYTCommentManager;
import com.belritor.lyt.chat.manager.LYTConversationManager;
import com.belritor.lyt.chat.manager.LYTFileManager;
import com.belritor.lyt.chat.manager.LYTGroupManager;
import com.belritor.lyt.chat.manager.LYTMQTTManager;
import com.belritor.lyt.chat.manager.LYTPushManeger;
import com.belritor.lyt.chat.manager.LYTUserManager;
import com.belritor.lyt.chat.plugins.ObjectHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reached only through get(). Its fields are filled by init or lazily by the getters, and none is
 * final, so a later init replaces them.
 */
public final class LYTClient {
    private static final String TAG = LYTClient.class.getSimpleName();

    private LYTChatConfig mChatConfigPrivate;
    private LYTZClient mLYTZClient;
    private LYTChatManager chatManager;
    private LYTFileManager fileManager;
    private LYTUserManager userManager;
    private LYTChatRoomManager chatRoomManager;
    private LYTGroupManager groupManager;
    private LYTCommentManager lytCommentManager;
    private LYTPushManeger lytPushManeger;

    private LYTConversationManager conversationManager;
    private Context mContext;

    /**
     * Written only by setES and read through getUrl. It is true for cases 3, 5 and 6 and for any
     * unlisted number, and false for 1, 2 and 4.
     */
    private boolean url;

    /**
     * Keeps a copy of the value last passed to setFunction; getFunction reads this copy, not the
     * config.
     */
    private int function;//业务模块

    /**
     * Created anew by each init call. execute, executeOnMainQueue2 and submit all dispatch to it,
     * so init has to run before any of them.
     */
    private ExecutorService executor;

    private ExecutorService localSession = Executors.newFixedThreadPool(2);

    /**
     * Holder idiom: the JVM initializes LYTHolder, and so creates the single LYTClient, only when
     * get() first touches it.
     */
    private static class LYTHolder {
        private static LYTClient holder = new LYTClient();
    }

    public static LYTClient get() {
        return LYTHolder.holder;
    }

    /**
     * Sets up the client without credentials and returns it, so setES or setConfig can be chained
     * on. Credentials can be supplied afterwards through setConfig.
     */
    public final LYTClient init(

            Context context) {
        ObjectHelper.requireNonNull(context, "Context");

        // mLYTZClient has to be assigned before initManagers runs, because every manager getter
        // dereferences it.
        mLYTZClient = LYTZClient.creat(context);
        this.mContext = context;
        executor = Executors.newCachedThreadPool();

        /**
         * 在init方法中除了实例配置信息外还需要实例化全局配置信息，随着的该配置信息实例化所有的管理器
         */
        mChatConfigPrivate = new LYTChatConfigPrivate(context, mLYTZClient.getLYTChatConfigManager());

        initManagers();
        return this;
    }

    /**
     * Does the same setup as the one-argument init and writes the credentials into the fresh
     * config before the managers are built. It returns void, so it cannot start a chain.
     */
    public final void init(Context context, String appkey, String appSecret, String companyCode) {
        ObjectHelper.requireNonNull(context, "Context");
        ObjectHelper.requireNonNull(appkey, "appkey");
        ObjectHelper.requireNonNull(appSecret, "appsecret");
        ObjectHelper.requireNonNull(companyCode, "companyCode");

        mLYTZClient = LYTZClient.creat(context);
        this.mContext = context;
        executor = Executors.newCachedThreadPool();
        /**
         * 在init方法中除了实例配置信息外还需要实例化全局配置信息，随着的该配置信息实例化所有的管理器
         */
        mChatConfigPrivate = new LYTChatConfigPrivate(context, mLYTZClient.getLYTChatConfigManager());
        mChatConfigPrivate.setAppkey(appkey);
        mChatConfigPrivate.setAppSecret(appSecret);
        mChatConfigPrivate.setCompanyCode(companyCode);

        initManagers();
    }

    /**
     * Builds five wrappers eagerly. getConversationManager runs last and reuses the chat wrapper
     * already built by getChatManager, so both hold one shared instance.
     */
    private void initManagers() {
        getChatManager();
        getChatRoomManager();
        getUserManager();
        getGroupManager();
        getConversationManager();
    }

    // 按环境编号选择接口基础地址
    public final LYTClient setES(int es) {
        // Cases 1 and 2 behave identically. For example, setES(7) falls to default and selects
        // API_BASE_URL_REST with url true, exactly like setES(3). The choice goes into the
        // ApiModule singleton, so it applies to every user of that module.
        switch (es) {
            case 1:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL);
                url = false;
                break;
            case 2:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL);
                url = false;
                break;
            case 3:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL_REST);
                url = true;
                break;
            case 4:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL2);
                url = false;
                break;
            case 5:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL147);
                url = true;
                break;
            case 6:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL148);
                url = true;
                break;
            default:
                ApiModule.getInstance().setAPI(ApiModule.API_BASE_URL_REST);
                url = true;
                break;
        }
        return this;
    }

    /**
     * Forwards to LYTZClient, which hands the listener to its chat manager. It needs init first,
     * since mLYTZClient is dereferenced.
     */
    public final void setUserInfoListener(LYTUserInfoListener userInfoListener) {
        mLYTZClient.setUserInfoListener(userInfoListener);
    }

    /**
     * 立即在工作线程中执行该任务
     *
     * @param command the runnable task
     * @throws NullPointerException       if command is null
     * @throws RejectedExecutionException if this task cannot be
     *                                    accepted for execution
     */
    public final void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Submits to the same cached pool as execute. Future.get returns the callable's Boolean, or
     * throws ExecutionException wrapping whatever the callable threw.
     */
    public final Future<Boolean> executeOnMainQueue2(Callable<Boolean> command) {
        return executor.submit(command);
    }

    /**
     * 退出聊天
     */
    public final void exit() {
        // The null check lets exit run before init or twice in a row. The MQTT connection is
        // closed before the reference to its owner is dropped.
        if (mLYTZClient != null) {
            mLYTZClient.getMQTTManager().close();
        }
        // Once these are null, a getter rebuilds its wrapper on the next call, which needs a new
        // LYTZClient from init.
        mChatConfigPrivate = null;
        chatManager = null;
        fileManager = null;
        userManager = null;
        chatRoomManager = null;
        groupManager = null;
        lytCommentManager = null;
        conversationManager = null;
        mLYTZClient = null;
    }

    public final LYTChatConfig getChatConfigPrivate() {
        return mChatConfigPrivate;
    }

    /**
     * The chat wrapper combines LYTZClient's chat manager and conversation manager; later calls
     * return the cached instance.
     */
    public final LYTChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new LYTChatManager(mLYTZClient.getLYTZChatManager(), mLYTZClient.getLYTZConversationManager());
        }
        return chatManager;
    }

    public final LYTChatRoomManager getChatRoomManager() {
        if (chatRoomManager == null) {
            chatRoomManager = new LYTChatRoomManager(mLYTZClient.getLYTMChatRoomManager(), mLYTZClient.getLYTZChatRoomManager());
        }
        return chatRoomManager;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * Builds the conversation wrapper and links it to the chat wrapper through getChatManager,
     * creating that one too if it is still null.
     */
    public final LYTConversationManager getConversationManager() {
        if (conversationManager == null) {
            conversationManager = new LYTConversationManager(mLYTZClient.getLYTZConversationManager());
            conversationManager.setChatManager(getChatManager());
        }
        return conversationManager;
    }

    public final LYTFileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new LYTFileManager(mLYTZClient.getFileManager());
        }
        return fileManager;
    }

    public final int getFunction() {
        return function;
    }

    public final LYTGroupManager getGroupManager() {
        if (groupManager == null) {
            groupManager = new LYTGroupManager(mLYTZClient.getLYTMGroupManager(), mLYTZClient.getLYTZGroupManager());
        }
        return groupManager;
    }

    public final LYTCommentManager getLYTCommentManager() {
        if (lytCommentManager == null) {
            lytCommentManager = new LYTCommentManager(mLYTZClient.getLYTMCommentManager());
        }
        return lytCommentManager;
    }

    /**
     * Built on first call; LYTZClient likewise creates the underlying push manager only when first
     * asked.
     */
    public final LYTPushManeger getLYTPushManeger() {
        if (lytPushManeger == null) {
            lytPushManeger = new LYTPushManeger(mLYTZClient.getLYTPushManeger());
        }
        return lytPushManeger;
    }

    /**
     * Not cached here: each call reads the MQTT manager straight from the current LYTZClient.
     */
    public final LYTMQTTManager getMQTTManager() {
        return mLYTZClient.getMQTTManager();
    }

    public final boolean getUrl() {
        return url;
    }
    /**
     * Pairs the MQTT-backed user manager with the LYTFunction user manager from LYTZClient.
     */
    public final LYTUserManager getUserManager() {
        if (userManager == null) {
            userManager = new LYTUserManager(mLYTZClient.getLYTMUserManager(), mLYTZClient.getUserManager());
        }
        return userManager;
    }

    /**
     * Every call adds two more adapters rather than replacing earlier ones. Both adapters'
     * isLoggable follow show.
     */
    public final LYTClient initLog(final boolean show) {
        // The first adapter uses this format, with no method lines and no thread info. The second
        // uses AndroidLogAdapter's default format, so with show true each Logger call is printed
        // by both.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not.
                .methodCount(0)         // (Optional) How many method line to show.
                .methodOffset(7)        // (Optional) Hides internal method calls up to offset.
                .tag("My custom tag")   // (Optional) Global tag for every log.
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return show;
            }
        });

        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return show;
            }
        });
        return this;
    }

    public final LYTClient setClientType(int clientType) {
        // Before init the config is null, and the client type is dropped without any error.
        if (mChatConfigPrivate != null) {
            mChatConfigPrivate.setClientType(clientType);
        }
        return this;
    }

    public final LYTClient setConfig(String appkey, String appSecret, String companyCode, String userId) {
        ObjectHelper.requireNonNull(appkey, "appkey");
        ObjectHelper.requireNonNull(appSecret, "appsecret");
        ObjectHelper.requireNonNull(companyCode, "companyCode");
        ObjectHelper.requireNonNull(userId, "userId");

        // Values are stored only after init. The table name is the plain concatenation, so appkey
        // "ab" with userId "42" gives "ab42". conversationManager is used without a check because
        // init builds it together with the config.
        if (mChatConfigPrivate != null) {
            mChatConfigPrivate.setAppkey(appkey);
            mChatConfigPrivate.setAppSecret(appSecret);
            mChatConfigPrivate.setCompanyCode(companyCode);
            mChatConfigPrivate.setUserId(userId);

            //获取到用户id之后按appkey和用户id创建表
            conversationManager.createTable(appkey + userId);
        }

        return this;
    }

    /**
     * Requires init, since the config is dereferenced without a null check. The value is kept both
     * in this object and in the config.
     */
    public final LYTClient setFunction(int function) {
        this.function = function;
        mChatConfigPrivate.setFunction(function);
        return this;
    }

    /**
     * Generic form of executeOnMainQueue2 on the same cached pool; it needs the executor that init
     * creates.
     */
    public final <T> Future<T> submit(Callable<T> command) {
        return executor.submit(command);
    }
}
