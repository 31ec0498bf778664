package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sharing service (a sign-in and sharing service that is not
 * rebuilt here): it is set up and shares nothing.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
