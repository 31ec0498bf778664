/*
 * Drives the payment, order-result and extra-goods screens under Robolectric, using orders that
 * tests fetch from the server through CardTest.post. setUp picks a cinema, waits for app start-up,
 * sets a token and records chosen app broadcasts in events, so tests can assert on side effects
 * that leave no view behind. Helpers build each activity with the intent extras it reads. Tests
 * then click views, confirm dialogs and call Screens.settle so replies and timers run before
 * asserting on visible texts, toasts, dialogs, started intents and static fields. The static
 * PayTask, WxPayApi and OrderConfirmActivity fields outlive a test, so setUp or the test sets the
 * ones it relies on.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.activity.MoreActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;
import com.jalladex.custom.ui.widget.PayTypeSelector;
import com.jalladex.custom.ui.widget.PriceDetailDialog;
import com.jalladex.custom.ui.widget.ShareDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import alipay.PayTask;
import unionpay.UnionPay;
import wxapi.WxPayApi;

import static com.jalladex.custom.CardTest.confirmDialog;
import static com.jalladex.custom.CardTest.dialogMessage;
import static com.jalladex.custom.CardTest.post;
import static com.jalladex.custom.CardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying orders, the ticket order's result and the more-goods picker against the API stand-in. */
@RunWith(AppTestRunner.class)
public class OrderTest {
    /**
     * Filled by the receiver registered in setUp. JUnit makes a new instance for each test method,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The cinema and city must be stored before any screen is built; awaitInit then loops
        // until shareInfo is set, at most 100 rounds of settle(100).
        Screens.chooseCinema(0);
        Screens.awaitInit();
        // order() sends this same token in its query, and payFailuresWarnAndBackAsksFirst later
        // replaces it to force the expired-login path.
        LYAppContext.getInstance().appInfo.setToken("tok-demo-1");
        IntentFilter filter = new IntentFilter("PAY_TIME_OUT_ACTIVITY");
        for (String action : new String[]{"RETURN_MAIN_ACTIVITY", "REFUNDSUCCESS", "USER_LOG_OUT", "ZHIFU_LOG_OUT"}) {
            filter.addAction(action);
        }
        // The receiver is registered with the app's own broadcaster, so only broadcasts sent
        // through it land in events.
        LYAppContext.getInstance().getBroadcaster().register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
        // paidOrdersOpenTheirResult sets PayTask.paid and paymentShowsTheOrder... sets
        // WxPayApi.installed, so both are cleared here to keep tests independent of run order.
        PayTask.paid = false;
        PayTask.lastOrderInfo = null;
        WxPayApi.installed = false;
    }

    /** The order as the server describes it (header fields included). */
    private static Order order(String num) throws Exception {
        // The server answers with the order as JSON, and GSON maps it straight onto Order, header
        // fields included.
        JsonObject data = post("/order/get-my-order-result", "token=tok-demo-1&order_num=" + num);
        return Screens.GSON.fromJson(data, Order.class);
    }

    /**
     * ttl becomes lock_ttl, the seconds the payment countdown starts from; goods orders pass null.
     * setup() runs the activity through create, start and resume before anything is clicked.
     */
    private static ActivityController<OrderPaymentActivityNew> payment(Order order, String type, String ttl) {
        LockSeatInfo lock = new LockSeatInfo();
        lock.lock_ttl = ttl;
        return Robolectric.buildActivity(OrderPaymentActivityNew.class, new Intent().putExtra("ORDER", order)
                .putExtra("TYPE", type).putExtra("LOCKSEATINFO", lock)).setup();
    }

    /**
     * A null payType clicks no channel, which tests the no-choice path. The channel is found by
     * tag inside the PayTypeSelector that is the paytype frame's first child.
     */
    private static void pay(Activity a, String payType) throws Exception {
        if (payType != null) {
            ((PayTypeSelector) ((FrameLayout) a.findViewById(R.id.order_payment_online_paytype)).getChildAt(0))
                    .findViewWithTag(payType).performClick();
        }
        a.findViewById(R.id.tv_pay).performClick();
        // Choosing weixinApp while WxPayApi.installed is false shows a toast instead of the
        // confirm dialog, so confirming there would find no dialog.
        if (!"weixinApp".equals(payType) || WxPayApi.installed) {
            confirmDialog();
        }
        // 1500 ms lets the pay request's reply arrive and the chosen channel run before the caller
        // asserts.
        Screens.settle(1500);
    }

    @Test
    public void paymentShowsTheOrderAndHandsEachTypeToItsChannel() throws Exception {
        ActivityController<OrderPaymentActivityNew> c = payment(order("T1002"), "1", "600");
        OrderPaymentActivityNew a = c.get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("¥52.00"));
        assertTrue(t.toString(), t.contains("订单号:T1002"));
        assertTrue(t.toString(), t.contains("确认支付¥52.00"));
        // Index 3 holds the countdown. 600 s prints as [10:00], and the pattern also accepts 09:40
        // to 09:59, so up to about 20 s may pass before this check.
        assertTrue(t.toString(), t.get(3).matches("\\[(10:00|09:[45]\\d)]"));
        assertTrue(t.toString(), t.contains("微信支付"));
        // no pay type chosen: the confirm dialog asks, and nothing is paid
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(dialogMessage(), dialogMessage().startsWith("您确定购买"));
        confirmDialog();
        Screens.settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        pay(a, "alipayApp");
        // With PayTask.paid false the channel gets order info holding the order number and reports
        // the payment as unfinished.
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains("T1002"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        pay(a, "weixinApp");
        assertEquals("您还没有安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        WxPayApi.installed = true;
        pay(a, "weixinApp");
        // Once the app counts as installed, the request handed to WxPayApi carries the order
        // number as its prepayId.
        assertEquals("T1002", WxPayApi.lastRequest.prepayId);
        c.destroy();

        Order goods = order("G2001");
        // total_price is overridden after fetching, so the goods screen shows 65 whatever the
        // server returned.
        goods.total_price = "65";
        c = payment(goods, "2", null);
        // A goods order has no lock ttl, and the countdown prompt is expected to be absent.
        assertFalse(texts(c.get()).contains("请在倒计时结束前完成支付"));
        pay(c.get(), "unionPay");
        assertEquals("G2001", UnionPay.lastTn);
        c.destroy();

        // The card-level order is created through the server with an empty price, and only its
        // returned order_num is put on a bare Order.
        JsonObject card = post("/electric-card-level/create-order", "token=tok-demo-1&out_level_id=L100&card_status=2&price=");
        Order level = new Order();
        level.order_num = card.get("order_num").getAsString();
        level.total_price = "79";
        c = payment(level, "3", "900");
        pay(c.get(), "alipay");
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains(level.order_num));
        c.destroy();
    }

    @Test
    public void countdownRunsOutIntoTheTimeoutDialog() throws Exception {
        // A 1-second lock and 2500 ms of settling let the countdown reach zero and raise the
        // timeout dialog.
        ActivityController<OrderPaymentActivityNew> c = payment(order("T1002"), "1", "1");
        Screens.settle(2500);
        assertEquals("支付超时，座位已释放，请重新选座", dialogMessage());
        confirmDialog();
        Screens.settle(100);
        // Confirming the timeout sends PAY_TIME_OUT_ACTIVITY and finishes the payment screen.
        assertTrue(events.contains("PAY_TIME_OUT_ACTIVITY"));
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void paidOrdersOpenTheirResult() throws Exception {
        // paid at once (amount 0): the ticket result, fresh from paying
        ActivityController<OrderPaymentActivityNew> c = payment(order("T1003"), "1", "600");
        pay(c.get(), "alipay");
        // getNextStartedActivity returns the intent the screen started after paying, and the test
        // expects it to carry FLAG "2".
        Intent result = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(OrderPaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2", result.getStringExtra("FLAG"));
        // The same broadcast as on timeout is expected after a successful payment.
        assertTrue(events.contains("PAY_TIME_OUT_ACTIVITY"));
        assertTrue(c.get().isFinishing());
        c.destroy();

        // paid through the channel: the goods order's detail
        PayTask.paid = true;
        Order goods = order("G2001");
        goods.total_price = "65";
        c = payment(goods, "2", null);
        pay(c.get(), "alipayApp");
        result = shadowOf(c.get()).getNextStartedActivity();
        // The detail screen is compared by class name string, not by a class literal.
        assertEquals("com.jalladex.custom.ui.activity.shopping.ShopOrderDetailsActivity", result.getComponent().getClassName());
        assertEquals("2", result.getStringExtra("FLAG"));
        c.destroy();
    }

    @Test
    public void payFailuresWarnAndBackAsksFirst() throws Exception {
        // For T1004 and T1005 the server's reply to the pay request is shown as a dialog message.
        ActivityController<OrderPaymentActivityNew> c = payment(order("T1004"), "1", "600");
        pay(c.get(), "alipay");
        assertEquals("订单已超时关闭，请重新下单", dialogMessage());
        c.destroy();

        // This controller stays open across the next two payment attempts and the back press
        // below.
        c = payment(order("T1005"), "1", "600");
        pay(c.get(), "alipay");
        assertEquals("该活动每人限购一次，您的活动资格已用完", dialogMessage());

        // An expired token makes the pay request fail with a login dialog. Confirming it starts
        // the login screen with SOURCE "0", sends both logout broadcasts and leaves the token
        // empty.
        LYAppContext.getInstance().appInfo.setToken("tok-expired");
        pay(c.get(), "alipay");
        assertEquals("登录已过期，请重新登录", dialogMessage());
        confirmDialog();
        Intent login = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("0", login.getStringExtra("SOURCE"));
        Screens.settle(100);
        assertTrue(events.contains("USER_LOG_OUT"));
        assertTrue(events.contains("ZHIFU_LOG_OUT"));
        assertEquals("", LYAppContext.getInstance().appInfo.getToken());

        // Back asks first: the screen stays open until the dialog is confirmed.
        c.get().onBackPressed();
        assertEquals("您的座位已锁定，确定放弃支付吗？", dialogMessage());
        assertFalse(c.get().isFinishing());
        confirmDialog();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    /**
     * The order is fetched fresh for each build, and 1500 ms lets the screen's own requests answer
     * before the caller asserts.
     */
    private static ActivityController<OrderPaySuccessActivity> result(String num, String flag) throws Exception {
        ActivityController<OrderPaySuccessActivity> c = Robolectric.buildActivity(OrderPaySuccessActivity.class,
                new Intent().putExtra("ORDER", order(num)).putExtra("FLAG", flag)).setup();
        Screens.settle(1500);
        return c;
    }

    /** Whether the loading view (the content frame's child that holds a ProgressBar) shows. */
    public static boolean loading(Activity a) {
        // Only direct children of base_content are checked. The first ViewGroup whose first child
        // is a ProgressBar decides the answer, and a frame with no such child counts as not
        // loading.
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.base_content);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ProgressBar) {
                return child.isShown();
            }
        }
        return false;
    }

    @Test
    public void ticketResultShowsTheOrderPricesRefundAndGoesBackHome() throws Exception {
        // With sharing switched on, the title's share button opens a ShareDialog below.
        LYAppContext.getInstance().shareEnabled = true;
        ActivityController<OrderPaySuccessActivity> c = result("T1001", "2");
        OrderPaySuccessActivity a = c.get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("6排7座 6排8座"));
        assertTrue(t.toString(), t.contains("IMAX 3D 国语"));
        assertTrue(t.toString(), t.contains("订单号：T1001"));
        assertTrue(t.toString(), t.contains("取票手机号：13800138000"));
        assertTrue(t.toString(), t.contains("¥186"));
        assertTrue(t.toString(), t.contains("*含手续费1元"));
        assertTrue(t.toString(), t.contains("取票号：8826391045"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mqrcode).getVisibility());
        assertTrue(t.toString(), t.contains("(3份)"));
        assertTrue(t.toString(), t.contains("+小吃¥61"));
        assertTrue(t.toString(), t.contains("影片开场前60分钟可申请退票，每张收取2元手续费"));
        // the snacks fold to the first and unfold
        ListView goods = (ListView) a.findViewById(R.id.mymaipinls);
        // The snack list starts folded to one row; clicking that row's moreli expands it to both
        // rows.
        assertEquals(1, goods.getAdapter().getCount());
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.moreli).performClick();
        assertEquals(2, goods.getAdapter().getCount());

        // Tapping the bottom bar opens a PriceDetailDialog, whose texts are read from its own
        // window's decor view.
        a.findViewById(R.id.orderbottom).performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        assertTrue(prices instanceof PriceDetailDialog);
        t = Screens.texts(prices.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("普通区 2张"));
        assertTrue(t.toString(), t.contains("双人套餐 ×1"));
        assertTrue(t.toString(), t.contains("-¥10"));
        prices.dismiss();

        a.findViewById(R.id.order_pay_success_contact).performClick();
        assertEquals("tel:400-600-8888", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.title_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Refunding asks first. After confirming, 2500 ms lets the refund reply arrive; the
        // success text shows, the refund button hides and REFUNDSUCCESS is sent.
        a.findViewById(R.id.order_paying_cancel).performClick();
        assertEquals("退票将收取每张2元手续费，确认退票吗？", dialogMessage());
        confirmDialog();
        Screens.settle(2500);
        assertTrue(texts(a).contains("退票成功，票款将在1-7个工作日内原路退回"));
        assertEquals(View.GONE, a.findViewById(R.id.order_paying_cancel).getVisibility());
        assertTrue(events.contains("REFUNDSUCCESS"));

        // Leaving the result screen sends RETURN_MAIN_ACTIVITY and finishes.
        a.onBackPressed();
        Screens.settle(100);
        assertTrue(events.contains("RETURN_MAIN_ACTIVITY"));
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void ticketResultPollsWhileIssuingAndRefreshes() throws Exception {
        // With FLAG "1" and an order still being issued, the screen shows the loading view and a
        // pending text. It stops loading within 4500 ms, and the refresh button starts one more
        // round.
        ActivityController<OrderPaySuccessActivity> c = result("T1002", "1");
        OrderPaySuccessActivity a = c.get();
        assertTrue(loading(a));
        assertTrue(texts(a).contains("订单支付确认中，请稍后刷新"));
        Screens.settle(4500);
        assertFalse(loading(a));
        a.findViewById(R.id.order_pay_success_refresh).performClick();
        assertTrue(loading(a));
        Screens.settle(1500);
        assertFalse(loading(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_pay_success_refresh).getVisibility());
        c.destroy();
    }

    @Test
    public void failedOrderWarnsAndSavesItsImageOnlyWhenWritten() throws Exception {
        ActivityController<OrderPaySuccessActivity> c = result("T1004", "1");
        OrderPaySuccessActivity a = c.get();
        assertEquals("订单已超时关闭，如已扣款将原路退回", dialogMessage());
        // Mounted storage lets the save path run. A plain file is placed where the save folder
        // belongs, so the folder cannot be made and no toast appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "影院");
        folder.delete();
        assertTrue(folder.createNewFile());
        a.findViewById(R.id.order_paying_go).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once the blocking file is gone, saving creates the folder, writes exactly one image and
        // toasts success.
        assertTrue(folder.delete());
        a.findViewById(R.id.order_paying_go).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.list().length == 1);
        c.destroy();
    }

    /**
     * Synthesises a drag at x = 100 from y = 600, 10 ms between events. For dy = -300 the y values
     * are 600, 450, 300, 300, an upward drag that the tests use to load the next page; dy = 300
     * drags down to refresh.
     */
    private static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {600, 600 + dy / 2, 600 + dy, 600 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    /** The goods rows (the list also holds the pull header). */
    private static ListAdapter rows(ListView list) {
        // The pull header makes the adapter a HeaderViewListAdapter, so counts and row positions
        // are taken from the wrapped adapter to leave the header out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void plus(ListView list, int row) {
        // A fresh row view is built for the position, with no recycled view, and its plus button
        // is clicked.
        rows(list).getView(row, null, list).findViewById(R.id.maipin_plus).performClick();
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void moreGoodsCountsTotalsPagesAndKeepsTheChoice() throws Exception {
        // These statics give 90 + 1 + 4 − 10 = 85, the same as ORDERPRICE, so the screen starts at
        // ¥85. Adding one of the first item makes ¥115.
        OrderConfirmActivity.moviePrice = 90;
        OrderConfirmActivity.handleFee = 1;
        OrderConfirmActivity.totalServiceFee = 4;
        OrderConfirmActivity.couponTotalSubsidy = 10;
        // The first three goods from data.json form page one, and PAGENUM "2" is the page the next
        // load asks for.
        ArrayList<maipinInfo> page1 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            page1.add(Screens.GSON.fromJson(Screens.data().getAsJsonArray("maipin").get(i), maipinInfo.class));
        }
        ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class, new Intent()
                .putExtra("PAGENUM", "2").putExtra("CINEMAID", "c1").putExtra("GOODSNAME", "卖品")
                .putExtra("isMember", false).putExtra("MoreList", page1).putExtra("ORDERPRICE", "85")).setup();
        MoreActivity a = c.get();
        PullToRefreshListView more = (PullToRefreshListView) a.findViewById(R.id.morelv);
        ListView list = more.getRefreshableView();
        assertTrue(texts(a).toString(), texts(a).contains("¥85"));
        plus(list, 0);
        assertTrue(texts(a).toString(), texts(a).contains("¥115"));
        assertEquals(1, OrderConfirmActivity.moreMaipinCount);
        // Back does not finish the screen once a goods choice has changed.
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // Pulling up loads page two and gives 5 rows. A second pull up finds nothing more, toasts
        // and keeps 5 rows.
        pull(more, -300);
        Screens.settle(1500);
        assertEquals(5, rows(list).getCount());
        pull(more, -300);
        Screens.settle(800);
        assertEquals("没有更多卖品", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(list).getCount());

        // Pulling down reloads page one, back to 3 rows, and clears the count and the total to
        // ¥85.
        pull(more, 300);
        Screens.settle(1500);
        assertEquals(3, rows(list).getCount());
        assertEquals(0, OrderConfirmActivity.moreMaipinCount);
        assertTrue(texts(a).contains("¥85"));

        // Two clicks on row 2 give one selected entry, mp3 with a quantity of 2, once confirm is
        // clicked and the screen finishes.
        plus(list, 2);
        plus(list, 2);
        a.findViewById(R.id.moreconfrm).performClick();
        assertEquals(1, OrderConfirmActivity.selectedMaipinList.size());
        assertEquals("mp3", OrderConfirmActivity.selectedMaipinList.get(0).getMaipinId());
        assertEquals(2, OrderConfirmActivity.selectedMaipinList.get(0).getMaipinShu());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void moreGoodsEndsAFailedPull() throws Exception {
        ArrayList<maipinInfo> page1 = new ArrayList<>();
        page1.add(Screens.GSON.fromJson(Screens.data().getAsJsonArray("maipin").get(0), maipinInfo.class));
        // Cinema c9 makes the server answer with an error, so each pull fails with a toast.
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class, new Intent()
                .putExtra("PAGENUM", "2").putExtra("CINEMAID", "c9").putExtra("GOODSNAME", "卖品")
                .putExtra("MoreList", page1).putExtra("ORDERPRICE", "85")).setup().get();
        PullToRefreshListView more = (PullToRefreshListView) a.findViewById(R.id.morelv);
        // The refreshing label is read from resources, so the check holds whatever text that
        // string has.
        String refreshing = a.getString(R.string.ptr_refreshing);
        pull(more, 300);
        Screens.settle(1500);
        assertEquals("影院不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(a).contains(refreshing));
        pull(more, -300);
        Screens.settle(1500);
        // Each failed pull gives one toast, two in all, and neither leaves the refreshing label on
        // screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(texts(a).contains(refreshing));
    }
}
