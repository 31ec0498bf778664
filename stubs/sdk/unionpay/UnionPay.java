package unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK (a billing service that cannot be had here). startPay opens the
 * stand-in pay screen for requestCode; it answers through onActivityResult with RESULT_CANCELED,
 * or RESULT_OK only when a test set paid.
 */
public class UnionPay {
    /** Test hook: answer paid. */
    public static boolean paid;
    /** Test hook: the last transaction number handed to UnionPay. */
    public static String lastTn;

    public static void startPay(Activity activity, String tn, int requestCode) {
        lastTn = tn;
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn), requestCode);
    }
}
