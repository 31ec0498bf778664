package wxapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's API factory (the pay service cannot be had here): gives the
 * stand-in WxPayApi.
 */
public class WxPayApiFactory {

    public static WxPayApi createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WxPayApi();
    }
}
