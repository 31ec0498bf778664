/*
 * Keeps a static list of open activities that callers add to and remove from. exitApp finishes
 * each activity and then empties the list.
 */
package app.order.payment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, so that the app can close them all.
 */
public class AppManager {
    static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void add(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static void remove(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void exitApp() {
        // A copy is iterated, so any remove() made while activities finish cannot break the loop.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
        ACTIVITIES.clear();
    }
}
