package app.order.payment;

import android.content.Context;

/**
 * App-wide set-up of the helpers; the picture loader needs nothing beyond the request queue
 * that NetworkManager sets up, so there is nothing more to prepare.
 */
public class AppUtils {

    /**
     * Has no effect; the context is not kept.
     */
    public static void init(Context context) {
    }
}
