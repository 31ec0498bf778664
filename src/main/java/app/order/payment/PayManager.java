package app.order.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.activity.card.CardRechargeSuccessActivity;

import alipay.PayTask;
import common.ToastUtil;
import unionpay.UnionPay;

/**
 * Hands a payment to the Alipay or UnionPay SDK and takes its answer: paid opens the result
 * screen the caller implies (the recharge result for a card recharge; for an order what the
 * payment screen does with an order paid at once), otherwise a toast.
 */
public class PayManager {
    /**
     * Only this request code is handled in onActivityResult, so it must not clash with the
     * caller's own request codes.
     */
    private static final int REQUEST_UNIONPAY = 10;
    private final Activity activity;
    private final Order order;
    private final MemberCard card;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PayManager(Activity activity, Order order, String amount, MemberCard card) {
        this.activity = activity;
        this.order = order;
        this.card = card;
    }

    /** The Alipay order info: key=value pairs joined with &, the signature last. */
    public static String buildAlipayOrderInfo(AlipayOrder o) {
        return "order_no=" + o.order_no + "&subject=" + o.subject + "&amount=" + o.amount + "&sign=" + o.sign;
    }

    /** Pays orderNo through payType ("alipay", "alipayApp" or "unionPay") with its payInfo. */
    public void pay(String subject, String orderNo, String payType, final String payInfo, String amount) {
        if ("unionPay".equals(payType)) {
            // The UnionPay answer arrives later through onActivityResult, not here.
            UnionPay.startPay(activity, payInfo, REQUEST_UNIONPAY);
            return;
        }
        // The Alipay call runs on a worker thread. Its answer is posted to the main looper because
        // onPayResult shows toasts and starts screens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = new PayTask(activity).pay(payInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(paid);
                    }
                });
            }
        }).start();
    }

    /** UnionPay answers here, through the caller's onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNIONPAY) {
            onPayResult(resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * A non-null card means a recharge, whatever order holds. order is read only when card is
     * null, so it must then be non-null.
     */
    private void onPayResult(boolean paid) {
        if (!paid) {
            ToastUtil.show(activity, "支付未完成");
        } else if (card != null) {
            activity.startActivity(new Intent(activity, CardRechargeSuccessActivity.class).putExtra("CARD", card));
        } else if ("3".equals(order.pay_order_type)) {
            // the card page queries the card order again when it hears this
            LYAppContext.getInstance().getBroadcaster().post("PAY_TIME_OUT_ACTIVITY", 0, null);
            // Type "3" just closes this screen; no result screen opens.
            activity.finish();
        } else {
            // as the payment screen does for an order paid at once
            if ("2".equals(order.pay_order_type)) {
                // Flag "2" tells the result screen that the order was paid right now.
                Navigator.toGoodsOrderDetail(activity, order, "2");
            } else {
                Navigator.toTicketResult(activity, order, "2");
            }
            // Sent after the result screen is started, as for an order that was paid at once.
            LYAppContext.getInstance().getBroadcaster().post("PAY_TIME_OUT_ACTIVITY", 0, null);
        }
    }
}
