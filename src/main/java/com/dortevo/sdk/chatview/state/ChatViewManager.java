package com.dortevo.sdk.chatview.state;

import android.content.Context;

/**
 * Holds the application context that the SDK's services and stores use.
 */
public final class ChatViewManager {
    private static final ChatViewManager INSTANCE = new ChatViewManager();
    private Context context;

    public static ChatViewManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
