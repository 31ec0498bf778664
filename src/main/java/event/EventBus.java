/*
 * Delivers in-process events as Intents: post wraps an action, an int and optional extras, then on
 * a later main-looper turn calls onReceive on each registered receiver whose filter has that
 * action. register and unregister edit one shared map that dispatch reads, so later changes affect
 * later deliveries.
 */
package event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own events: each post reaches, on the main thread, every receiver registered for its
 * action (BaseActivity hands them to onReceive(action, data, extras)).
 */
public class EventBus {
    public static final String EXTRA_DATA = "event_data";
    public static final String EXTRA_BUNDLE = "event_bundle";
    private final Context context;
    /**
     * Every dispatch runs on the main looper, whatever thread calls post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is delivery order; registering a receiver again replaces its filter but
     * keeps its place.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    public EventBus(Context context) {
        this.context = context;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Returns at once: even a post made on the main thread reaches receivers only after the
     * current message finishes.
     */
    public void post(String action, int data, Bundle extras) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        if (extras != null) {
            intent.putExtra(EXTRA_BUNDLE, extras);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Matches are collected first so that onReceive may register or unregister
                // receivers without disturbing the loop over the map.
                List<BroadcastReceiver> targets = new ArrayList<>();
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                    if (entry.getValue().hasAction(intent.getAction())) {
                        targets.add(entry.getKey());
                    }
                }
                for (BroadcastReceiver receiver : targets) {
                    // A receiver that an earlier receiver unregistered during this same dispatch
                    // is skipped.
                    if (receivers.containsKey(receiver)) {
                        receiver.onReceive(context, intent);
                    }
                }
            }
        });
    }
}
