package event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's own events: each post reaches BaseActivity.onReceive(action, data, extras) of every
 * screen that registered the action.
 */
public class EventBus {
    public static final String EXTRA_DATA = "event_data";
    public static final String EXTRA_BUNDLE = "event_bundle";
    private final LocalBroadcastManager manager;

    public EventBus(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public void post(String action, int data, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        if (extras != null) {
            intent.putExtra(EXTRA_BUNDLE, extras);
        }
        manager.sendBroadcast(intent);
    }

    public LocalBroadcastManager getManager() {
        return manager;
    }
}
