/*
 * Drives the member-card screens end to end under Robolectric, with HttpClient sending every call
 * to the local test server that AppTestRunner starts. setUp chooses the first cinema and waits for
 * app start. It then logs in with a fixed token, sets a city and coordinates, and registers a
 * receiver that records the card-deleted, balance and log-out events. It also clears the static
 * state of the pay classes. Tests tap views, wait with Screens.settle, and then read back visible
 * texts, dialogs, toasts, started intents and recorded events. Payments are completed by posting
 * straight to the server's test path.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.activity.card.CardDetailActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeSuccessActivity;
import com.jalladex.custom.ui.activity.card.MemberCardOnlineDetailsActivity;
import com.jalladex.custom.ui.widget.PayTypeSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import alipay.PayTask;
import app.cinema.CardItemView;
import net.HttpClient;
import unionpay.UnionPay;
import wxapi.WxPayApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member-card screens against the API stand-in. */
@RunWith(AppTestRunner.class)
public class CardTest {
    /**
     * Filled by the receiver registered in setUp; tests read its last entry to see the newest
     * event.
     */
    private final List<Intent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.chooseCinema(0);
        // app/init's answer clears the user data of an anonymous start: log in after it
        Screens.awaitInit();
        LYAppContext app = LYAppContext.getInstance();
        app.appInfo.setToken("tok-demo-1");
        // The city and these coordinates decide which cinemas count as local, and their order, in
        // the online-card test.
        app.cacheStore.setLocationCity("北京");
        app.cacheStore.setLatitude("39.9966");
        app.cacheStore.setLongitude("116.4811");
        // One filter carries all three actions the tests check.
        IntentFilter filter = new IntentFilter("MEMBER_CARD_DELETE");
        filter.addAction("CARD_BANLANCE");
        filter.addAction("USER_LOG_OUT");
        app.getBroadcaster().register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
        // The pay classes keep static flags and last requests; resetting them keeps one test's
        // payment from satisfying the next test's assertions.
        PayTask.paid = false;
        PayTask.lastOrderInfo = null;
        WxPayApi.installed = false;
    }

    /** A form POST to the stand-in server; its answer's data. */
    static JsonObject post(String path, String form) throws Exception {
        // The base address comes from the same system property HttpClient routes by, so this
        // reaches the server the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(HttpClient.SERVER_SETTING) + path)
                .openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return Screens.GSON.fromJson(in, JsonObject.class).getAsJsonObject("data");
        }
    }

    /** The stand-in server's stand-in for a pay channel's confirmation. */
    static void confirmPayment(String orderNum) throws Exception {
        // order_status 1 is asserted here, so a refused confirmation fails at this point rather
        // than in a later check.
        assertEquals("1", post("/test/pay", "order_num=" + orderNum).get("order_status").getAsString());
    }

    static MemberCard rechargeCard() throws Exception {
        // First card of the first user in the server's data; the tests below rely on its 268.50
        // balance and its rechargeOrderId.
        return Screens.GSON.fromJson(Screens.data().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("cards").get(0), MemberCard.class);
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    static String dialogMessage() {
        // Reads only the newest alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as event deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineCardPageRenewsThroughPaymentAndShowsTheOrderState() throws Exception {
        // The level id L100 also appears in the agreement address checked below.
        ElectronicCard level = new ElectronicCard();
        level.out_level_id = "L100";
        ActivityController<MemberCardOnlineDetailsActivity> c = Robolectric.buildActivity(
                MemberCardOnlineDetailsActivity.class, new Intent().putExtra("CARD", level)).setup();
        Screens.settle(1500);
        MemberCardOnlineDetailsActivity a = c.get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("适用影城(北京地区2家，全国3家)"));
        // the level once, the type beside it
        assertTrue(t.toString(), t.contains("金卡会员") && t.contains("年卡") && !t.contains("金卡会员 年卡"));
        assertTrue(t.toString(), t.contains("观影特权"));
        assertTrue(t.toString(), t.contains("¥79"));
        assertTrue(t.toString(), t.contains("立即续费"));
        // the current city's cinemas, nearest first; then all cities
        ListView cinemas = (ListView) a.findViewById(R.id.lv_cinemas);
        // Two cinemas in the current city at first; the all-cinemas tap widens the list to three.
        assertEquals(2, cinemas.getAdapter().getCount());
        assertEquals("星光影城（望京店）", ((com.jalladex.custom.net.entity.CinemaData) cinemas.getAdapter().getItem(0)).name);
        a.findViewById(R.id.tv_cinemas_all).performClick();
        assertEquals(3, cinemas.getAdapter().getCount());
        // bound upward, a row under its own city's row shows no city header
        cinemas.getAdapter().getView(2, null, cinemas);
        assertEquals(View.GONE, cinemas.getAdapter().getView(1, null, cinemas).findViewById(R.id.tv_city).getVisibility());

        a.findViewById(R.id.tv_user_agreement).performClick();
        // The agreement address ends with the level id.
        assertEquals("https://m.cinema.example/card/agreement/L100", shadowOf(a).getNextStartedActivity().getStringExtra("URL"));

        // the agreement not ticked
        a.findViewById(R.id.iv_checked).performClick();
        // Paying while it is unticked only shows a toast and starts nothing.
        a.findViewById(R.id.tv_pay).performClick();
        assertEquals("请仔细阅读影院会员卡协议并同意", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second tap ticks it again, so pay now asks for confirmation.
        a.findViewById(R.id.iv_checked).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        assertEquals("是否确认续卡", dialogMessage());
        confirmDialog();
        Screens.settle(1500);
        // The new order goes to the payment screen as type 3, with total 79 and lock_ttl 900.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew", pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("TYPE"));
        Order order = (Order) pay.getSerializableExtra("ORDER");
        assertEquals("79", order.total_price);
        assertEquals("900", ((LockSeatInfo) pay.getSerializableExtra("LOCKSEATINFO")).lock_ttl);

        // back from the payment screen after its event: the state is queried
        c.pause();
        // Posted while the page is paused and delivered by idling; on resume the page queries the
        // still-unpaid order and offers a refresh.
        LYAppContext.getInstance().getBroadcaster().post("PAY_TIME_OUT_ACTIVITY", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        c.resume();
        Screens.settle(1500);
        assertEquals("支付结果确认中，请稍后刷新", dialogMessage());
        assertTrue(texts(a).contains("刷新"));

        // Once the server holds the payment, tapping tv_pay again reports success and the page
        // offers renewal again.
        confirmPayment(order.order_num);
        a.findViewById(R.id.tv_pay).performClick();
        Screens.settle(1500);
        assertTrue(dialogMessage(), dialogMessage().startsWith("续卡成功"));
        assertTrue(texts(a).contains("立即续费"));
    }

    @Test
    public void onlineCardPageListsItsCinemasBeforeALocationFix() throws Exception {
        LYAppContext app = LYAppContext.getInstance();
        // Empty coordinates mean no stored fix.
        app.cacheStore.setLatitude("");
        app.cacheStore.setLongitude("");
        // no fix set: the location SDK answers a failed location
        app.locationClient.start();
        shadowOf(Looper.getMainLooper()).idle();
        ElectronicCard level = new ElectronicCard();
        level.out_level_id = "L100";
        MemberCardOnlineDetailsActivity a = Robolectric.buildActivity(MemberCardOnlineDetailsActivity.class,
                new Intent().putExtra("CARD", level)).setup().get();
        Screens.settle(1500);
        // The cinema counts still appear with no location, so the list does not depend on a fix.
        assertTrue(texts(a).toString(), texts(a).contains("适用影城(北京地区2家，全国3家)"));
    }

    @Test
    public void cardDetailShowsHistoryDeletesRechargesAndTakesTheNewBalance() throws Exception {
        // The fetched card is used to open the page and later to build the balance event.
        MemberCard card = rechargeCard();
        ActivityController<CardDetailActivity> c = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("CARD", card)).setup();
        Screens.settle(1500);
        CardDetailActivity a = c.get();
        List<String> t = texts(a);
        // The card number is shown in groups of four digits.
        assertTrue(t.toString(), t.contains("8801 0000 1234 5678"));
        assertTrue(t.toString(), t.contains("账户明细"));
        assertTrue(t.toString(), t.contains("2025年账户明细"));
        assertTrue(t.toString(), t.contains("45.00元"));

        a.findViewById(R.id.recharge_card).performClick();
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(CardRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("CARDDETAIL", recharge.getStringExtra("TYPE"));

        // The balance event carries the whole card under MCARD_BANLANCE, and the page shows the
        // card's new balance.
        card.balance = "300.00";
        Bundle extras = new Bundle();
        extras.putSerializable("MCARD_BANLANCE", card);
        LYAppContext.getInstance().getBroadcaster().post("CARD_BANLANCE", 0, extras);
        Screens.settle(200);
        assertTrue(texts(a).contains("300.00"));

        // Delete asks first; confirming sends MEMBER_CARD_DELETE and finishes the page.
        a.findViewById(R.id.delete_card).performClick();
        assertEquals("确定删除这张会员卡吗？", dialogMessage());
        confirmDialog();
        Screens.settle(200);
        assertEquals("MEMBER_CARD_DELETE", events.get(events.size() - 1).getAction());
        assertTrue(a.isFinishing());
    }

    /**
     * CARDDETAIL is the source type that the detail page itself passes, as the test above checks.
     */
    private ActivityController<CardRechargeActivity> rechargePage(MemberCard card) {
        return Robolectric.buildActivity(CardRechargeActivity.class,
                new Intent().putExtra("CARD", card).putExtra("TYPE", "CARDDETAIL")).setup();
    }

    private static void choose(Activity a, String payType) {
        // The selector is the first child of the pay-type frame, and each option is found by its
        // tag.
        PayTypeSelector selector = (PayTypeSelector) ((FrameLayout) a.findViewById(R.id.card_recharge_pay_type)).getChildAt(0);
        selector.findViewWithTag(payType).performClick();
    }

    /**
     * Sets the amount, taps complete and waits, so each call is one full attempt.
     */
    private static void recharge(Activity a, String amount) throws Exception {
        ((EditText) a.findViewById(R.id.card_recharge_count_hint)).setText(amount);
        a.findViewById(R.id.card_recharge_complete).performClick();
        Screens.settle(1500);
    }

    @Test
    public void rechargeChecksTheAmountAndHandsEachPayChannelOn() throws Exception {
        MemberCard card = rechargeCard();
        CardRechargeActivity a = rechargePage(card).get();
        EditText amount = (EditText) a.findViewById(R.id.card_recharge_count_hint);
        // The hint names the minimum of 50, and the confirm text follows the typed amount.
        assertEquals("最低充值金额50", amount.getHint().toString());
        amount.setText("30");
        assertTrue(texts(a).contains("确认支付￥30"));
        // no pay type: nothing happens
        a.findViewById(R.id.card_recharge_complete).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        choose(a, "alipayApp");
        // Empty input and an amount below the minimum each only show a toast; 100 reaches the
        // channel with the card's rechargeOrderId in its order info.
        recharge(a, "");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        recharge(a, "30");
        assertEquals("充值金额低于最低充值金额", ShadowToast.getTextOfLatestToast());
        recharge(a, "100");
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains(card.rechargeOrderId));

        choose(a, "alipay");
        // Cleared so that the check below proves this tap made a new request.
        PayTask.lastOrderInfo = null;
        recharge(a, "100");
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains(card.rechargeOrderId));

        choose(a, "unionPay");
        recharge(a, "100");
        // UnionPay receives the id as its transaction number.
        assertEquals(card.rechargeOrderId, UnionPay.lastTn);

        choose(a, "weixinApp");
        recharge(a, "100");
        // With WeChat not installed only a toast appears; once installed is set, the id arrives as
        // prepayId.
        assertEquals("您还没有安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        WxPayApi.installed = true;
        recharge(a, "100");
        assertEquals(card.rechargeOrderId, WxPayApi.lastRequest.prepayId);
    }

    @Test
    public void rechargeResultShowsTheStateRefreshesWithCooldownAndCalls() throws Exception {
        CardRechargeActivity page = rechargePage(rechargeCard()).get();
        choose(page, "alipayApp");
        // The channel reports paid, so the page opens the result screen with the card.
        PayTask.paid = true;
        recharge(page, "100");
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(CardRechargeSuccessActivity.class.getName(), result.getComponent().getClassName());
        MemberCard card = (MemberCard) result.getSerializableExtra("CARD");

        // the channel said paid, the server does not know it yet: processing
        ActivityController<CardRechargeSuccessActivity> c = Robolectric.buildActivity(
                CardRechargeSuccessActivity.class, result).setup();
        Screens.settle(1500);
        CardRechargeSuccessActivity a = c.get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("充值卡号：8801000012345678"));
        assertTrue(t.toString(), t.contains("充值金额：100元"));
        assertTrue(t.toString(), t.contains("订单状态：充值处理中，请稍后刷新"));
        a.findViewById(R.id.order_pay_success_refresh).performClick();
        Screens.settle(1500);
        // After a refresh tap the button label carries a countdown.
        assertTrue(texts(a).toString(), texts(a).contains("刷新(8)"));

        a.findViewById(R.id.recharge_order_pay_success_contact).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The contact button dials the service number.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:400-600-8888", call.getDataString());
        c.destroy();

        // The server now has the payment: a fresh result page shows success and the new balance,
        // 268.50 + 100 = 368.50, offers no refresh, and sends CARD_BANLANCE.
        confirmPayment(card.rechargeOrderId);
        c = Robolectric.buildActivity(CardRechargeSuccessActivity.class, result).setup();
        Screens.settle(1500);
        t = texts(c.get());
        assertTrue(t.toString(), t.contains("订单状态：充值成功"));
        assertTrue(t.toString(), t.contains("充值后余额：368.50元"));
        assertFalse(t.contains("刷新"));
        Intent balance = events.get(events.size() - 1);
        assertEquals("CARD_BANLANCE", balance.getAction());
        c.destroy();
    }

    @Test
    public void expiredLoginAsksToLogInAgain() throws Exception {
        // The server rejects this token, so loading the detail page shows a login-expired dialog
        // that cannot be dismissed.
        LYAppContext.getInstance().appInfo.setToken("tok-expired");
        ActivityController<CardDetailActivity> c = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("CARD", rechargeCard())).setup();
        Screens.settle(1500);
        CardDetailActivity a = c.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期，请重新登录", dialogMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        confirmDialog();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("com.jalladex.custom.action.LOGIN", login.getAction());
        // Confirming starts login with source 7, sends USER_LOG_OUT, clears the stored token and
        // finishes the page.
        assertEquals("7", login.getStringExtra("SOURCE"));
        Screens.settle(200);
        assertEquals("USER_LOG_OUT", events.get(events.size() - 1).getAction());
        assertEquals("", LYAppContext.getInstance().appInfo.getToken());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardFacesFollowTypeRechargeAndStatus() throws Exception {
        // A plain activity is enough to build and rebind the card face.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MemberCard card = rechargeCard();
        CardItemView face = CardItemView.create(a, null);
        face.bind(card);
        List<String> t = Screens.texts(face.itemView);
        // A normal card shows its points, validity and balance.
        assertTrue(t.toString(), t.contains("积分：1260分"));
        assertTrue(t.toString(), t.contains("有效期至2028年6月30日"));
        assertTrue(t.toString(), t.contains("268.50"));

        // With no recharge and status 3, the status text replaces the balance and the validity
        // line.
        card.can_recharge = "0";
        card.card_status = "3";
        card.card_status_desc = "已挂失";
        face.bind(card);
        t = Screens.texts(face.itemView);
        assertTrue(t.toString(), t.contains("已挂失"));
        assertFalse(t.contains("268.50"));
        assertFalse(t.toString().contains("有效期"));

        // Type 2 shows its type_desc and no grouped card number.
        card.type = "2";
        card.type_desc = "金卡会员·年卡";
        face.bind(card);
        t = Screens.texts(face.itemView);
        assertTrue(t.toString(), t.contains("金卡会员·年卡"));
        assertFalse(t.contains("8801 0000 1234 5678"));
    }
}
