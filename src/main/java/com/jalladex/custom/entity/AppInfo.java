/*
 * Gathers app-wide session data in one object. At construction it reads three manifest meta-data
 * values and the package version name, then loads the token, city, cinema and user from the app
 * context's cache store. setToken keeps the field and the cache store in step, so a later
 * construction reads the new token back. getSysDeviceUuid derives a 13-character device code from
 * the Android ID and the telephony device id.
 */
package com.jalladex.custom.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.UserData;

import common.Digest;
import common.Logger;

import java.util.UUID;

public class AppInfo {

    public String baiduChannel; // BaiduMobAd_CHANNEL
    public String versionName; //应用版本

    public String httpSource = ""; // Http_Source
    public String httpGroup = ""; // Http_Group

    public City city;
    public CinemaData cinema;
    public UserData user;

    public AppInfo(Context ctx) {
        try {
            // Only NameNotFoundException is caught here. String.valueOf turns a missing meta-data
            // key into the text "null" rather than a null reference.
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            httpSource = String.valueOf(appInfo.metaData.get("Http_Source"));
            httpGroup = String.valueOf(appInfo.metaData.get("Http_Group"));
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            baiduChannel = String.valueOf(appInfo.metaData.get("BaiduMobAd_CHANNEL"));
            Logger.log("LYAppContext AppInfo2", "baiduChannel:" + baiduChannel + " ver = " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Field initializers such as token = "" run before this body even though they are declared
        // below it, so the cached token replaces the empty default.
        token = LYAppContext.getInstance().cacheStore.getToken();
        city = LYAppContext.getInstance().cacheStore.getCity();
        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        user = LYAppContext.getInstance().cacheStore.getUser();

    }

    private String token = "";

    public String getToken() {

        return token;
    }

    public void setToken(String token) {
        this.token = token;
        LYAppContext.getInstance().cacheStore.saveToken(token);
    }

    public String getCityId() {

        // Callers get an empty string rather than null when no city is cached.
        return city == null ? "" : city.id;
    }

    public String deviceUuid = "";

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getSysDeviceUuid(Context ctx) {
        String tmDevice, androidId;
        try {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            tmDevice = "" + tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the telephony id fails, the code rests on the Android ID alone.
            tmDevice = "";
        }

        androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits. The telephony hash, shifted left 32, fills
        // the upper half of the low 64 bits and leaves its lower 32 bits zero. String
        // concatenation turns a null id into the text "null", so both hashes can always be
        // computed.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32));
        String sysDeviceUuid = Digest.hash(deviceUuid.toString()).toString();
        // Keeps characters 8 through 20 of the hash text, 13 in all, so that text must be at least
        // 21 characters long.
        String code = sysDeviceUuid.substring(8, 8 + 13);
        Logger.log("getSysDeviceUuid", "code = " + code);
        return code;
    }


}
