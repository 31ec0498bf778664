/*
 * Acts as the app-wide singleton that builds the shared stores and managers, then starts
 * third-party SDKs, a connectivity receiver, the Baidu location client and two startup HTTP
 * requests. Calls must come in order: initialize() constructs the object, sets the static instance
 * and only then runs initSdks(), because initHttp() and the location listener reach the stores
 * through getInstance(). Each HTTP response reaches httpCallback, which picks a branch by URL,
 * writes the parsed fields into cacheStore or appInfo and then posts a named event on the shared
 * EventBus for other screens to react to. A second path shows a debug overlay button whose clicks,
 * long presses and removal are coordinated through the clickable flag and removeViewHandler.
 */
package com.jalladex.custom.application;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorManager;
import com.jalladex.custom.entity.AppInfo;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.entity.ShareInfo;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.PopData;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.receiver.NetworkReceiver;
import com.jalladex.custom.utils.debug.activity.DebugCancelDialogActivity;

import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.AppUtils;

import cache.CacheCleaner;
import sdk.SdkHelper;
import event.EventBus;
import common.Logger;
import download.ImageDownloader;
import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;
import net.NetworkManager;

import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the overlay button created in showFloatingButton.
 */
public class LYAppContext implements View.OnClickListener {
    private final Context context;
    private final EventBus broadcaster;
    public ColorManager colorManager;
    public NetworkManager networkManager;
    private AppConfig appConfig;
    private DataStore dataStore;
    public AppSettings settings;
    public CacheStore cacheStore;
    public LocationClient locationClient;
    public LocationListener locationListener;
    public long lastRequestTime = 0;
    private static LYAppContext instance;
    /**
     * Set in the constructor and recomputed by refreshNetwork().
     */
    public boolean networkAvailable = false;
    public boolean pendingRefresh = false;
    public AppInfo appInfo;
    private NetworkReceiver networkReceiver;
    public ClientUpdateInfo clientUpdateInfo;
    public ShareInfo shareInfo;
    public PushBean pushBean;
    public SdkHelper sdkHelper;
    /**
     * Set by the constructor: true only when the ShareSDK.xml resource can be opened;
     * applyShareVisibility reads it.
     */
    public boolean shareEnabled = false;
    private  ImageView floatingButton;
    private WindowManager windowManager;
    /**
     * Built in showFloatingButton and handed to the debug dialog activity; a message with what ==
     * 1 removes the overlay.
     */
    public Handler removeViewHandler;
    /**
     * Filled by initHttp from the cached cinema, or "" when none is cached.
     */
    String cinemaId;
    /**
     * One listener for both startup requests; the branch is chosen by the request URL, and other
     * URLs are ignored.
     */
    private HttpClient.ResponseListener httpCallback = new HttpClient.ResponseListener() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            if (url.equals("http://api.example/app/init")) {
                Logger.e("getSPLASHIMAGE8888888","00000000000-----"+response.data);
                if (response.isSuccess()) {
                    try {
                        JSONObject initData = new JSONObject(response.data);

                        // optString returns "" for a missing key, so absent fields are cached as
                        // empty strings rather than null.
                        String payData = initData.optString("pay_data");
                        String cacheData = initData.optString("cache_data");

                        String splashImgUrl = initData.optString("splash_img_url");
                        String haveNewCoupon = initData.optString("have_new_coupon");

                        String isAllowedCustomizedOrderPhone = initData.optString("is_allowed_customized_order_phone");
                        PopData pop = JsonUtils.fromJson(initData.optString("pop_data"), PopData.class);
                        String popImg="";
                        String popUrl="";
                        String jumpType = "";
                        // The pop fields start as "" and only take non-empty values, so the
                        // cacheStore setters below never receive null from here.
                        if(pop!=null) {
                            if(StringUtils.isNotEmpty(pop.pop_img_url)){
                                popImg=pop.pop_img_url;
                            }

                            if(StringUtils.isNotEmpty(pop.pop_url)){
                                popUrl=pop.pop_url;
                            }
                            if(StringUtils.isNotEmpty(pop.jump_type)){
                                jumpType=pop.jump_type;
                            }
                        }
                        String servicePhone = initData.optString("service_phone");
                        cacheStore.setCinemaPhone(servicePhone);
                        cacheStore.setPayData(payData);
                        cacheStore.setCacheData(cacheData);
                        cacheStore.setSplashImgUrl(splashImgUrl);
                        cacheStore.setAllowedCustomizedOrderPhone(isAllowedCustomizedOrderPhone);
                        cacheStore.put("HAVE_NEW_COUPON", haveNewCoupon);
                        CacheCleaner.clear();
                        // The splash image is fetched only for a non-empty URL, with no callback.
                        if (StringUtils.isNotEmpty(splashImgUrl)) {
                            ImageDownloader.getInstance().load(splashImgUrl, null);
                        }
                        Logger.e("LYAppContext", "getCacheData ：" + cacheStore.getCity() + getInstance());
                        Logger.e("getSPLASHIMAGE8888888",getInstance().cacheStore.getSplashImgUrl()+"-----");

                        cacheStore.setPopImageUrl(popImg);
                        cacheStore.setPopPromoUrl(popUrl);
                        cacheStore.setPopType(jumpType);
                        String userInfoJson = initData.optString("user_data");
                        // If this load succeeds, imageLoadCallback posts
                        // POP_IMAGE_DOWNLOAD_FINISH.
                        ImageLoader2.preloadImage(popImg, imageLoadCallback);

                        UserData user = JsonUtils.fromJson(userInfoJson, UserData.class);
                        // With no user data, or empty user data, in the init reply, the local
                        // session, token and nickname are cleared.
                        if (user == null || user.isEmpty()) {
                            clearUserData();
                        }
                        clientUpdateInfo = JsonUtils.fromJson(initData.optString("update_data"), ClientUpdateInfo.class);

                        shareInfo = JsonUtils.fromJson(initData.optString("share"),
                                ShareInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted only for a successful init response; a failed one posts nothing.
                    getBroadcaster().post("INIT_FINISHED", 0, null);
                }
            } else if (url.equals("http://api.example/user/user-info")) {
                if (response.isSuccess()) {
                    String userInfoJson = JsonUtils.getString(response.data, "user_data");
                    UserData user = JsonUtils.fromJson(userInfoJson, UserData.class);
                    // A null user is still stored below, and appInfo.user becomes null.
                    if (user == null) {
                        Logger.e("LYAppContext", "user == null");
                    } else if (user.nickname != null) {
                        try {
                            // Percent-decodes the nickname, for example "a%20b" becomes "a b"; a
                            // malformed sequence throws IllegalArgumentException and the raw value
                            // is kept.
                            user.nickname = URLDecoder.decode(user.nickname);
                        } catch (IllegalArgumentException e) {
                            // not URL-encoded: kept as sent
                            e.printStackTrace();
                        }
                        Logger.e("LYAppContext", "nickname:" + user.nickname);
                    }
                    cacheStore.setUserData(user);
                    appInfo.user = user;
                    // Posted after both the cache and appInfo hold the new user.
                    getBroadcaster().post("USER_DATA_CHANGE", 0, null);
                }
            }
        }
    };
    /**
     * Load errors are only logged, so listeners get no event when the pop image fails.
     */
    private ImageLoader2.ImageLoadCallback imageLoadCallback = new ImageLoader2.ImageLoadCallback() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.d("ImageLoadListener", "onErrorResponse");
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            Logger.d("ImageLoadListener", "onResponse");
            getBroadcaster().post("POP_IMAGE_DOWNLOAD_FINISH", 0, null);
        }
    };


    /**
     * A long press sets clickable to false and returns false, so Android still fires the click
     * that follows; this check swallows that one click, and the reset re-enables normal taps.
     */
    @Override
    public void onClick(View v) {
        if (clickable) {
            Navigator.openMain(context);
        }
        clickable = true;
    }

    /**
     * Only builds collaborators and checks for the share config; SDKs, receivers, location and
     * network start later in initSdks.
     */
    public LYAppContext(Context context) {
        this.context = context;
        broadcaster = new EventBus(context);
        colorManager = new ColorManager(context);
        cacheStore = new CacheStore(context);
        networkManager = new NetworkManager(context);
        appConfig = new AppConfig(context);
        dataStore = new DataStore(context);
        settings = new AppSettings(context);
        networkAvailable = NetworkReceiver.isNetworkAvailable(context);
        sdkHelper = new SdkHelper(context);
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream("/assets/ShareSDK.xml");
            if (is == null) {
                shareEnabled = false;
            } else {
                shareEnabled = true;
                is.close();
            }
            Logger.e("LYAppContext", "LYAppContext=================== ShareSDK = " + is + " isShare = " + shareEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            shareEnabled = false;
            Logger.e("LYAppContext", "LYAppContext=================== ShareSDK ===============  isShare = " + shareEnabled);
        }
    }

    /**
     * Order matters here: appInfo must exist before the channel and UUID steps read it,
     * locationClient before initLocation, and initHttp runs last because it reads appInfo and the
     * token.
     */
    private void initSdks() {
        SDKInitializer.initialize(this.context);
        ShareSDK.initSDK(this.context);
        Logger.e("LYAppContext", "init===================");
        AppUtils.init(this.context);
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(networkReceiver, filter);
        appInfo = new AppInfo(this.context);

        // Channel precedence: a cached value is used first, then the manifest value from appInfo,
        // which is also cached; otherwise the literal "no_channel_value" is used.
        String channel = cacheStore.getBaiduChannel();
        if (StringUtils.isNotEmpty(channel)) {
            Logger.e("LYAppContext init", "save BaiduChannel:" + channel);
            StatService.setAppChannel(this.context, channel, true);
        } else {
            channel = appInfo.baiduChannel;
            if (StringUtils.isNotEmpty(channel)) {
                Logger.e("LYAppContext init", "mainfest BaiduChannel:" + channel);
                cacheStore.setBaiduChannel(channel);
                StatService.setAppChannel(this.context, channel, true);
            } else {
                Logger.e("LYAppContext init", "BaiduChannel -->>no_channel_value:");
                StatService.setAppChannel(this.context, "no_channel_value", true);
            }
        }


        // The device UUID is generated once and then persisted, so later launches reuse the cached
        // value.
        String dexuuid = cacheStore.getDeviceUuid();
        if (StringUtils.isEmpty(dexuuid)) {
            dexuuid = appInfo.getSysDeviceUuid(this.context);
            cacheStore.setDeviceUuid(dexuuid);
        }
        appInfo.deviceUuid = dexuuid;


        locationClient = new LocationClient(this.context);    //声明LocationClient类
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        initLocation();

        initHttp();

    }

    private void initLocation() {
        Logger.i("LYAppContext init", "initLocation=============");
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // 30000 ms is one request every 30 seconds, but the listener stops the client after its
        // first non-null fix.
        option.setScanSpan(30000);//设置发起定位请求的间隔

        option.setNeedDeviceDirect(true);//设置需要设备方向结果

        option.setIsNeedAddress(true);//设置需要地址信息

        locationClient.setLocOption(option);
        locationClient.start();
    }

    public EventBus getBroadcaster() {
        return broadcaster;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Valid only after initSdks has registered the receiver; Android throws
     * IllegalArgumentException for an unregistered receiver.
     */
    public void unregisterNetworkReceiver() {
        this.context.unregisterReceiver(networkReceiver);
    }

    /**
     * Each call replaces the singleton with a new instance and runs initSdks on it. The instance
     * is assigned before initSdks, so getInstance() inside initHttp sees the new object.
     */
    public static LYAppContext initialize(Context context) {
        Logger.e("LYAppContext", "initialize");
        instance = null;
        if (instance == null) {
            instance = new LYAppContext(context);
            instance.initSdks();
        }
        return instance;
    }

    /**
     * Returns null until initialize has run.
     */
    public static LYAppContext getInstance() {
        return instance;
    }

    /**
     * Reads the token through the singleton, not through this object.
     */
    public boolean isTokenEmpty() {
        return StringUtils.isEmpty(getInstance().appInfo.getToken());
    }

    /**
     * Recomputes availability before posting, so NETWORK_CHANGED listeners read the fresh
     * networkAvailable value.
     */
    public void refreshNetwork() {
        networkAvailable = NetworkReceiver.isNetworkAvailable(context);
        broadcaster.post("NETWORK_CHANGED", 0, null);
    }

    /**
     * Inner class, so it shares locationClient with the outer instance and stops that client once
     * a fix arrives.
     */
    public class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger.e("onReceiveLocation ", " location = " + location);
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);

                sb.append("\nlatitude : ");//纬度
                sb.append(location.getLatitude()); //获取纬度信息
                sb.append("\nlontitude : ");//经度
                sb.append(location.getLongitude()); //获取经度信息
                // The GPS and network-location cases log the same fields; any other type logs its
                // type code instead of a city.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());  //获取地址信息
                    sb.append("\ncity : ");
                    sb.append(location.getCity());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());  //获取地址信息
                    sb.append("\ncity : ");
                    sb.append(location.getCity());
                } else {
                    sb.append("\n  getLocType : " + location.getLocType());
                    sb.append("\n  类型有问题 addr : ");
                    sb.append(location.getAddrStr());  //获取地址信息
                }
                Logger.e("onReceiveLocation ", " sb = " + sb);
                // The coordinates are cached as strings, while the event bundle below carries them
                // as doubles.
                String latitude = Double.toString(location.getLatitude());
                String longitude = Double.toString(location.getLongitude());

                LYAppContext.getInstance().cacheStore.setLongitude(longitude);
                LYAppContext.getInstance().cacheStore.setLatitude(latitude);
                LYAppContext.getInstance().cacheStore.setAddress(location.getAddrStr());
                LYAppContext.getInstance().cacheStore.setLocationCity(location.getCity());
                Bundle extras = new Bundle();
                extras.putDouble("Latitude", location.getLatitude());
                extras.putDouble("Longitude", location.getLongitude());
                extras.putString("address", location.getAddrStr());
                extras.putString("city", location.getCity());
                // Extras keys are "Latitude", "Longitude", "address" and "city".
                LYAppContext.getInstance().getBroadcaster().post("BAIDU_LOCATION", 0, extras);
                // One fix per start(), because the client is stopped after the first non-null
                // location.
                locationClient.stop();
            }
        }
    }

    /**
     * Sends the init request with the cached cinema id, or "" when none is cached. User info is
     * requested only when a non-empty token exists; both replies go to httpCallback.
     */
    public void initHttp() {
        Logger.e("LYAppContext", "httpInit");

        if (getInstance().cacheStore.getCinema() != null) {
            cinemaId = getInstance().cacheStore.getCinema().id;
        } else {
            cinemaId = "";
        }
        CinemaApi.initApp("", cinemaId, httpCallback);

        // 发请求拉取数据
        if (appInfo.getToken() != null && appInfo.getToken().length() > 0) {
            CinemaApi.fetchUserInfo(appInfo.getToken(), httpCallback);
        }
    }


    /**
     * GONE rather than INVISIBLE, so a hidden share view takes no layout space.
     */
    public void applyShareVisibility(View share) {
        if (shareEnabled) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
    }

    /**
     * The user name is stored as both account and phone. The reply goes through httpCallback,
     * which caches the user and posts USER_DATA_CHANGE.
     */
    public void login(String userName, String token) {
        appInfo.setToken(token);
        cacheStore.setAccount(userName);

        cacheStore.setPhone(userName);
        CinemaApi.fetchUserInfo(token, httpCallback);
    }
    /**
     * Like login, but the caller's listener gets the reply, so httpCallback's user-info branch
     * does not run and this code does not update cacheStore or appInfo.user.
     */
    public void loginWithCallback(String userName, String token, HttpClient.ResponseListener callback) {
        appInfo.setToken(token);
        cacheStore.setAccount(userName);
        cacheStore.setPhone(userName);
        CinemaApi.fetchUserInfo(token, callback);
    }

    /**
     * Clears the session id, token, cached nickname and in-memory user together; the init branch
     * calls it when the server returns no user.
     */
    public void clearUserData() {
        cacheStore.setSessionId("");
        appInfo.setToken("");
        cacheStore.setNickname("");
        appInfo.user = null;
    }

    /**
     * Cleared by a long press so that the click which follows it does not open the main screen.
     */
    private boolean clickable = true;

    /**
     * Adds an app-wide overlay button pinned to the right edge, centred vertically, at its own
     * content size.
     */
    public void showFloatingButton() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_PHONE places the view above other apps, which needs the overlay permission on
        // Android.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the button go to the
        // windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An existing button is removed first, so repeated calls leave a single overlay.
        if (floatingButton != null)
            windowManager.removeView(floatingButton);
        floatingButton = new ImageView(context);
        floatingButton.setImageResource(R.drawable.ic_launcher);
        windowManager.addView(floatingButton, params);
        floatingButton.setOnClickListener(this);
        floatingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // removeViewHandler is assigned later in this method, but this code runs only on a
                // long press, by which time the handler exists.
                DebugCancelDialogActivity.handler = removeViewHandler;//这里要传递一个handler回去接收悬浮窗消失
                Navigator.openDebugPanel(context);
                clickable=false;
                // Returning false lets the click fire as well; the clickable flag swallows it in
                // onClick.
                return false;
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the main thread.
        removeViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Nulling floatingButton after removal stops a later showFloatingButton call from
                // removing it a second time.
                if (msg.what == 1) {
                    windowManager.removeView(floatingButton);
                    floatingButton = null;
                }
            }
        };
    }
}
