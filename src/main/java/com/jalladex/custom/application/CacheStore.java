/*
 * Keeps app state between runs as strings in the private SharedPreferences file "cache_store":
 * plain values under fixed keys, and objects as JSON. Every getter reads through getString, which
 * gives "" for an absent key, and the object getters turn "" into null. Every setter writes
 * through put. saveCinemaData also updates the cinema held by the app-wide context, so the stored
 * and in-memory copies stay in step.
 */
package com.jalladex.custom.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.UserData;

import app.order.payment.JsonUtils;

/**
 * What the app keeps between runs, in its SharedPreferences.
 */
public class CacheStore {
    private static final String CINEMA = "cinema";
    private static final String CITY = "city";
    private static final String LOCATION_CITY = "location_city";
    private static final String CITY_LIST = "city_list";
    private static final String POP_IMG = "pop_img";
    private static final String POP_URL = "pop_url";
    private static final String POP_JUMP_TYPE = "pop_jump_type";
    private static final String TOKEN = "token";
    private static final String USER = "user";
    private static final String SERVICE_PHONE = "service_phone";
    private static final String SPLASH_IMG_URL = "splash_img_url";
    private static final String BAIDU_CHANNEL = "baidu_channel";
    private static final String DEVICE_UUID = "device_uuid";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";

    private final SharedPreferences preferences;

    public CacheStore(Context context) {
        preferences = context.getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    /**
     * An absent key gives "" rather than null, so callers can call length or equals on the result
     * without a null check. getToken, getLocationCity and the other string getters pass this on
     * unchanged.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once, so a getString right after sees the new
     * value, while the write to disk runs in the background.
     */
    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * "" means nothing has been saved, and is mapped to null before any JSON parsing. A value
     * saved with putObject(key, null) reads back as null too.
     */
    private <T> T getObject(String key, Class<T> type) {
        String json = getString(key);
        return json.length() == 0 ? null : JsonUtils.fromJson(json, type);
    }

    /**
     * Storing null as "" makes saving null act as clearing the entry for getObject. For example,
     * saveCity(null) followed by getCity() gives null.
     */
    private void putObject(String key, Object value) {
        put(key, value == null ? "" : JsonUtils.toJson(value));
    }

    /** The cinema chosen last. */
    public CinemaData getCinema() {
        return getObject(CINEMA, CinemaData.class);
    }

    /** Keeps the chosen cinema; AppInfo.cinema follows it. */
    public void saveCinemaData(CinemaData cinema) {
        // Persisted before the in-memory copy changes, so both agree once the method returns.
        putObject(CINEMA, cinema);
        LYAppContext app = LYAppContext.getInstance();
        // When the app-wide instance or its appInfo is null, only the stored copy changes.
        // AppInfo.cinema then no longer follows the saved cinema until it is next set.
        if (app != null && app.appInfo != null) {
            app.appInfo.cinema = cinema;
        }
    }

    /** The city chosen by the user. */
    public City getCity() {
        return getObject(CITY, City.class);
    }

    public void saveCity(City city) {
        putObject(CITY, city);
    }

    /** The name of the city the device was located in. */
    public String getLocationCity() {
        return getString(LOCATION_CITY);
    }

    public void setLocationCity(String cityName) {
        put(LOCATION_CITY, cityName);
    }

    /** The cities the cinema picker offers, as a JSON list of City. */
    public String getCityList() {
        // Returned as the raw JSON text, or "" when nothing is stored. Parsing it into City
        // objects is left to the caller.
        return getString(CITY_LIST);
    }

    public String getPopImageUrl() {
        return getString(POP_IMG);
    }

    public void setPopImageUrl(String url) {
        put(POP_IMG, url);
    }

    public String getPopPromoUrl() {
        return getString(POP_URL);
    }

    public void setPopPromoUrl(String url) {
        put(POP_URL, url);
    }

    public String getPopType() {
        return getString(POP_JUMP_TYPE);
    }

    public void setPopType(String jumpType) {
        put(POP_JUMP_TYPE, jumpType);
    }

    public String getToken() {
        return getString(TOKEN);
    }

    public void saveToken(String token) {
        put(TOKEN, token);
    }

    public UserData getUser() {
        return getObject(USER, UserData.class);
    }

    public void setUserData(UserData user) {
        putObject(USER, user);
    }

    /** The service phone that app/init sends, the number to call the cinema on. */
    public String getCinemaPhone() {
        return getString(SERVICE_PHONE);
    }

    public void setCinemaPhone(String phone) {
        put(SERVICE_PHONE, phone);
    }

    /**
     * Written under a literal key rather than a constant. Reading it back needs
     * getString("pay_data") with the same spelling.
     */
    public void setPayData(String payData) {
        put("pay_data", payData);
    }

    public void setCacheData(String cacheData) {
        put("cache_data", cacheData);
    }

    public String getSplashImgUrl() {
        return getString(SPLASH_IMG_URL);
    }

    public void setSplashImgUrl(String url) {
        put(SPLASH_IMG_URL, url);
    }

    public void setAllowedCustomizedOrderPhone(String allowed) {
        put("allowed_customized_order_phone", allowed);
    }

    public String getBaiduChannel() {
        return getString(BAIDU_CHANNEL);
    }

    public void setBaiduChannel(String channel) {
        put(BAIDU_CHANNEL, channel);
    }

    public String getDeviceUuid() {
        return getString(DEVICE_UUID);
    }

    public void setDeviceUuid(String uuid) {
        put(DEVICE_UUID, uuid);
    }

    public String getLongitude() {
        return getString(LONGITUDE);
    }

    public void setLongitude(String longitude) {
        put(LONGITUDE, longitude);
    }

    public String getLatitude() {
        return getString(LATITUDE);
    }

    public void setLatitude(String latitude) {
        put(LATITUDE, latitude);
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setAccount(String account) {
        put("account", account);
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public void setSessionId(String sessionId) {
        put("session_id", sessionId);
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }
}
