/*
 * Checks what the application does at start, at login and on a location fix by listening on the
 * app's broadcaster and reading what the app context caches. Each test fills the shared events
 * list through listen, so the receiver must be registered before the step it observes; broadcasts
 * sent earlier are not counted. The init test checks the cinema phone, pop-up image, promotion
 * link and type, share title, an update record asking for no update, and an empty token. The login
 * test counts one user change, and the location test shows that a fix is stored apart from the
 * chosen city.
 */
package com.jalladex.custom.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Intent> events = new ArrayList<>();

    /**
     * Puts every given action into one IntentFilter, so a single receiver collects all of them
     * into events in the order they arrive.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LYAppContext.getInstance().getBroadcaster().register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    @Test
    public void appInitIsCachedAndAnnounced() throws Exception {
        // Registering before the wait lets the init broadcast reach the list; the size check below
        // shows it arrives exactly once within the 1500 ms.
        listen("INIT_FINISHED");
        Screens.settle(1500);
        LYAppContext app = LYAppContext.getInstance();
        assertEquals(1, events.size());
        assertEquals("400-600-8888", app.cacheStore.getCinemaPhone());
        assertTrue(app.cacheStore.getPopImageUrl().endsWith("/img/pop-newyear.png"));
        assertEquals("https://m.cinema.example/activity/newyear", app.cacheStore.getPopPromoUrl());
        assertEquals("2", app.cacheStore.getPopType());
        assertEquals("星光影城", app.shareInfo.title);
        assertNotNull(app.clientUpdateInfo);
        assertFalse(app.clientUpdateInfo.isUpdate());
        // Without a login the server sends no user, which clears the stored one.
        assertEquals("", app.appInfo.getToken());
        // without the phone permission the device code is still the same each time
        Context context = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE denied, getSysDeviceUuid cannot use the phone's identity; two
        // calls must still give the same code.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals(app.appInfo.getSysDeviceUuid(context), app.appInfo.getSysDeviceUuid(context));
    }

    @Test
    public void loginFetchesTheUserWithItsNicknameDecoded() throws Exception {
        // The wait comes before listen so that start-up broadcasts pass uncounted and the one
        // USER_DATA_CHANGE seen comes from the login alone.
        Screens.settle(500);
        listen("USER_DATA_CHANGE");
        Screens.login();
        LYAppContext app = LYAppContext.getInstance();
        assertEquals(1, events.size());
        // The nickname is checked both on the in-memory user and on the cached user, so both
        // copies must hold the decoded text.
        assertEquals("影迷小王", app.appInfo.user.nickname);
        assertEquals("tok-demo-1", app.cacheStore.getToken());
        assertEquals("影迷小王", app.cacheStore.getUser().nickname);
    }

    @Test
    public void locationFixIsCachedApartFromTheChosenCity() throws Exception {
        Screens.chooseCinema(0);
        // the start's own location request has no fix: the failed location it gets comes first
        Screens.settle(200);
        listen("BAIDU_LOCATION");
        // setFix makes the location client report this network fix; the finally block sets it back
        // to null so later tests again get no fix, even if start throws.
        com.baidu.location.LocationClient.setFix(new BDLocation(BDLocation.TypeNetWorkLocation, 31.23, 121.47, "上海", "上海市黄浦区"));
        try {
            LYAppContext.getInstance().locationClient.start();
            Screens.settle(200);
        } finally {
            com.baidu.location.LocationClient.setFix(null);
        }
        CacheStore store = LYAppContext.getInstance().cacheStore;
        assertEquals(1, events.size());
        assertEquals("上海", events.get(0).getBundleExtra(EventBus.EXTRA_BUNDLE).getString("city"));
        assertEquals(31.23, events.get(0).getBundleExtra(EventBus.EXTRA_BUNDLE).getDouble("Latitude"), 1e-9);
        // Coordinates are cached as strings: the fix's 31.23 and 121.47 become "31.23" and
        // "121.47".
        assertEquals("31.23", store.getLatitude());
        assertEquals("121.47", store.getLongitude());
        assertEquals("上海", store.getLocationCity());
        // The chosen city keeps the name set by chooseCinema(0), while the located city is 上海, so
        // a fix does not replace the chosen city.
        assertEquals("北京", store.getCity().name);
    }
}
