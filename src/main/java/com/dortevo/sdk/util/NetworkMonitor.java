package com.dortevo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports network changes to its callback on the main thread. register reports the current state
 * at once to a callback that is already set; later only changes are reported.
 */
public final class NetworkMonitor {
    public LifecycleCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Boolean connected;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            post(true);
        }

        @Override
        public void onLost(Network network) {
            post(false);
        }
    };

    public void register(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        report(info != null && info.isConnected());
        try {
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (RuntimeException e) {
            LogUtil.error("NetworkMonitor", "register: " + e);
        }
    }

    public void unregister(Context context) {
        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } catch (RuntimeException ignored) {
        }
    }

    private void post(final boolean available) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(available);
            }
        });
    }

    private void report(boolean available) {
        if (connected != null && connected == available) {
            return;
        }
        connected = available;
        LifecycleCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (available) {
            cb.onConnected();
            cb.onAvailable();
        } else {
            cb.onDisconnected();
            cb.onLost();
        }
    }

    /**
     * Override the calls you need: onConnected and onDisconnected, or onAvailable and onLost, come
     * with each network change; onForeground and onBackground are for services.
     */
    public abstract static class LifecycleCallback {
        public void onConnected() {}
        public void onDisconnected() {}
        public void onAvailable() {}
        public void onLost() {}
        public void onForeground() {}
        public void onBackground() {}
    }
}
