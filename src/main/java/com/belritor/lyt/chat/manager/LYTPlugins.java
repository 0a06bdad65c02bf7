package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.DataStore;
import com.belritor.lyt.chat.api.modules.ApiModule;
import com.belritor.lyt.chat.config.LYTChatConfig;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

/**
 * Static access to the client, its configuration and the server API, plus the hooks every request
 * passes through (both return what they are given).
 */
public final class LYTPlugins {

    private LYTPlugins() {
    }

    public static LYTChatConfig getChatConfigPrivate() {
        return LYTClient.get().getChatConfigPrivate();
    }

    public static LYTClient getClient() {
        return LYTClient.get();
    }

    public static DataStore getApi() {
        return ApiModule.getInstance().getDataStore();
    }

    public static <T> T onAssembly(T source) {
        return source;
    }

    public static <T> LYTListener<T> onSubscribe(LYTListener<T> listener) {
        return listener;
    }
}
