/*
 * Shows short toasts through the application context, skipping a null context or a null or empty
 * message.
 */
package common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        if (context != null && msg != null && msg.length() > 0) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * context must not be null here, because it is used before the checks run.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
