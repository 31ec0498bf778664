/*
 * Answers each connectivity broadcast by asking the app context to refresh its network state. The
 * static check reports whether a connected active network exists.
 */
package com.jalladex.custom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalladex.custom.application.LYAppContext;

/**
 * Hears connectivity changes and lets the app context post NETWORK_CHANGED.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and the lack of an active network give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is ignored while no app context instance exists.
        if (LYAppContext.getInstance() != null) {
            LYAppContext.getInstance().refreshNetwork();
        }
    }
}
