package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu statistics SDK: it logs what it would report.
 */
public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withPackage) {
        Log.i("StatService", "channel " + channel);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("StatService", "event " + eventId);
    }
}
