package alipay;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task (a billing service that cannot be had here). pay keeps
 * the order info in lastOrderInfo and answers cancelled (resultStatus 6001); only a test that sets
 * paid gets the paid answer (9000).
 */
public class PayTask {
    /** Test hook: answer paid. */
    public static boolean paid;
    /** Test hook: the last order info handed to Alipay. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Pays the signed order info; called off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        return paid ? "resultStatus={9000};memo={};result={success=\"true\"}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
