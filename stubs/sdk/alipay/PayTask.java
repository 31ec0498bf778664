package alipay;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task (a billing service that cannot be had here). pay keeps
 * the order info in lastOrderInfo and answers unpaid; only a test that sets paid gets paid.
 */
public class PayTask {
    /** Test hook: answer paid. */
    public static boolean paid;
    /** Test hook: the last order info handed to Alipay. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Pays the signed order info and tells whether it was paid; called off the main thread. */
    public boolean pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        // Returns at once; Alipay's blocks while paying.
        return paid;
    }
}
