package common;

import android.util.Log;

/**
 * The app's log: one method per level, each with a tag.
 */
public class Logger {

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into "null", so a null never reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Verbose trace lines. */
    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
