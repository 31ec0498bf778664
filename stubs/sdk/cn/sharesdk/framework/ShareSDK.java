package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ShareSDK sharing service (a sharing service that is not rebuilt here): it is
 * set up, and share logs what it was asked to share and sends nothing.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** Shares to platform (wechat, moments, weibo or qq, as in assets/ShareSDK.xml). */
    public static void share(String platform, String title, String text, String url, String imageUrl) {
        Log.i("ShareSDK", platform + " share: " + title + " | " + text + " | " + url + " | " + imageUrl);
    }
}
