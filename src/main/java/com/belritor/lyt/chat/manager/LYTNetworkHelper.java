/*
 * A broadcast receiver for connectivity changes that, once registered, checks the active network
 * on each broadcast and calls doConnected or doDisconnected on its single listener.
 */
package com.belritor.lyt.chat.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the device's network comes up or goes down.
 */
public class LYTNetworkHelper extends BroadcastReceiver {

    private NetworkChangeListener networkChangeListener;

    public void reqister(Context context) {
        // Registers on the application context, so the registration is not tied to the lifetime of
        // the Context passed in.
        context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        this.networkChangeListener = networkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped, not queued.
        if (networkChangeListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that exists but is not
        // connected all lead to doDisconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            networkChangeListener.doConnected();
        } else {
            networkChangeListener.doDisconnected();
        }
    }

    public interface NetworkChangeListener {
        void doConnected();

        void doDisconnected();
    }
}
