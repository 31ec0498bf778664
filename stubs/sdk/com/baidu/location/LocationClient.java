package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a device service that cannot run here). start()
 * delivers, on the main thread, the fix that a test or the launcher gave with setFix. With none
 * set, it delivers a failed location as the SDK does without a fix: a type that is neither GPS nor
 * network, no city and no address, and the coordinates Double.MIN_VALUE.
 */
public class LocationClient {
    private static final int FAILED = 0;
    private static BDLocation fix;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The fix that the next start() delivers; null for none. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = fix != null ? fix
                : new BDLocation(FAILED, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        // Posts one fix per start; Baidu's client repeats at the scan span.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
