package wxapi;

import wxpay.PayRequest;

/**
 * Stand-in for the WeChat SDK's API (a billing service that cannot be had here). WeChat counts as
 * not installed unless a test sets installed; sendReq keeps the request in lastRequest and pays
 * nothing: WeChat's answer would come to a callback screen, and unpaid there is none.
 */
public class WxPayApi {
    /** Test hook: whether WeChat counts as installed. */
    public static boolean installed;
    /** Test hook: the last pay request handed to WeChat. */
    public static PayRequest lastRequest;

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean isWXAppInstalled() {
        return installed;
    }

    public boolean sendReq(PayRequest request) {
        lastRequest = request;
        return installed;
    }
}
