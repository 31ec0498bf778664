package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sharing service (a sign-in and sharing service that is not
 * rebuilt here): it is set up, and its platforms share nothing; they log what they were asked.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** The platform of that name (as in assets/ShareSDK.xml: Wechat, WechatMoments, SinaWeibo, QQ). */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
