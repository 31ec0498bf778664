package net;

import android.content.Context;

/**
 * Sets up the request queue that HttpClient sends through; LYAppContext creates it at start.
 */
public class NetworkManager {

    public NetworkManager(Context context) {
        // Each construction replaces the queue and cancels whatever the previous queue still held.
        HttpClient.init(context);
    }
}
