/*
 * Shows the outcome of a member card recharge and queries the server for the order's status.
 * initData reads the CARD extra, requests the status, starts a background thread that drives the
 * refresh countdown, and sends CARD_RECHARGE_FINISH. orderCallback stores the reply, and
 * bindOrderResult shows it: status 3 keeps the refresh button, 1 shows the new balance and
 * broadcasts the updated card as CARD_BANLANCE, and 2 or 4 show failure. The refresh button
 * queries again and starts a 10 second countdown that the thread and refreshHandler draw, while
 * onDestroy ends the thread through the polling flag.
 */
package com.jalladex.custom.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.CinemaApi;
import net.ApiResponse;
import net.HttpClient;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;

import common.PriceFormatter;
import common.ToastUtil;
import common.Logger;

/**
 * 会员卡充值结果界面
 */
public class CardRechargeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView statusView;
    private TextView cardNumberView;
    private TextView rechargeMoneyView;
    private TextView balanceView;
    private TextView contactView;
    private LinearLayout statusBackground;
    private TextView refreshView;
    private MemberCard card;
    /**
     * Last parsed reply; a failed query does not replace it once set, so the last known status is
     * shown again.
     */
    private OrderResult orderResult;
    /**
     * Balance string from the last successful reply; it is shown, and written into card, only when
     * the status is 1.
     */
    private String cardBalance;
    /**
     * True while the refresh countdown runs; it blocks new refresh clicks and makes the thread
     * post ticks.
     */
    private boolean refreshing = false;
    /**
     * Wall-clock time in ms at which the countdown ends; each accepted refresh click sets it to
     * now plus 10 000.
     */
    private long refreshDeadline;
    // 是否继续轮询
    private volatile boolean polling = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_recharge_success;
    }

    @Override
    protected void initViews() {
        statusView = (TextView) findViewById(R.id.card_order_status);
        cardNumberView = (TextView) findViewById(R.id.card_number);
        rechargeMoneyView = (TextView) findViewById(R.id.card_recharge_money);
        balanceView = (TextView) findViewById(R.id.card_banlance);
        contactView = (TextView) findViewById(R.id.recharge_order_pay_success_contact);
        statusBackground = (LinearLayout) findViewById(R.id.layout_status_background);
        refreshView = (TextView) findViewById(R.id.order_pay_success_refresh);
        refreshView.setOnClickListener(this);
        // The balance stays hidden until a reply with status 1 is bound.
        balanceView.setVisibility(View.GONE);
        contactView.setOnClickListener(this);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // 订单详情信息.
        int subTextColor = ColorUtil.getColor(14);
        statusView.setTextColor(ColorUtil.getColor(11));
        cardNumberView.setTextColor(subTextColor);
        rechargeMoneyView.setTextColor(subTextColor);
        balanceView.setTextColor(subTextColor);
        contactView.setTextColor(ColorUtil.getColor(12));
        // 订单状态区域.
        ColorUtil.applyThemeBackground(statusBackground, 22);
        ColorUtil.applyButtonStyle(refreshView);
    }

    @Override
    protected void initData() {
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        contactView.setText(getString(R.string.cinema_contact) + LYAppContext.getInstance().cacheStore.getCinemaPhone());
        // The first status query is sent at once, without waiting for a refresh click.
        requestOrderStatus();
        // 刷新按钮倒计时
        new Thread() {
            // While refreshing is true, posts message 1 to refreshHandler every 100 ms, so the
            // countdown label updates about ten times a second.
            public void run() {
                while (polling) {
                    if (refreshing) {
                        try {
                            Message msg = new Message();
                            msg.what = 1;
                            refreshHandler.sendMessage(msg);
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }.start();
        // Initial status text; bindOrderResult replaces it once a reply is bound.
        statusView.setText(getString(R.string.order_status_name)+getString(R.string.order_status_processing));
        // Announces the end of the recharge flow to any receiver registered for
        // CARD_RECHARGE_FINISH.
        sendEvent("CARD_RECHARGE_FINISH", 0, null);
    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle(R.string.order_card_recharge_success_title);
        // The title bar's back action only finishes this screen.
        titleBar.setHomeBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing polling before the base destroy runs ends the countdown thread's loop.
        polling = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_pay_success_refresh) {
            // Clicks during a running countdown are ignored: a click at time T queries again and
            // blocks further refreshes until about T + 10 s.
            if (!refreshing) {
                requestOrderStatus();
                refreshDeadline = System.currentTimeMillis() + 1000 * 10;
                refreshing = true;
            }
        } else if (id == R.id.recharge_order_pay_success_contact) {
            Navigator.callPhone(this, LYAppContext.getInstance().cacheStore.getCinemaPhone());
        }
    }

    public Handler refreshHandler = new Handler() {
        // With 4 500 ms left, the label reads the refresh text plus (4) in the same colour as the
        // detail lines. Once 999 ms or less remain, the plain text and button style return and
        // refreshing becomes false, which stops the thread's ticks.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    long remainingMillis = refreshDeadline - System.currentTimeMillis();
                    if (remainingMillis > 999) {
                        refreshView.setText(getString(R.string.common_order_refresh)
                                + "(" + remainingMillis / 1000 + ")");
                        refreshView.setTextColor(ColorUtil.getColor(14));
                    } else {
                        refreshView.setText(getString(R.string.common_order_refresh));
                        ColorUtil.applyButtonStyle(refreshView);
                        refreshing = false;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A successful reply clears any error page and parses the data both as an OrderResult and for
     * its balance field. On failure the message is toasted; if no status was ever received, status
     * 3 is assumed, so the screen shows processing with refresh available.
     */
    private HttpClient.ResponseListener orderCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse result) {
            hideLoading();
            if (result.isSuccess()) {
                hideErrorPage(null);
                orderResult = JsonUtils.fromJson(result.data, OrderResult.class);
                cardBalance = JsonUtils.getString(result.data, "balance");
                Logger.e("HttpResultListener", "order_status:" + orderResult.order_status + " mCardMoney = " + cardBalance);
                bindOrderResult();
            } else {
                ToastUtil.show(getApplicationContext(), result.message);
                if (orderResult == null) {
                    orderResult = new OrderResult();
                    orderResult.order_status = "3";
                }
                bindOrderResult();
            }
        }
    };

    private void requestOrderStatus() {
        // Queries by card number and the rechargeOrderId that CardRechargeActivity stored on the
        // card.
        CinemaApi.queryRechargeOrder(card.card_num, card.rechargeOrderId, orderCallback);
    }

    /**
     * order_status is converted with PriceFormatter.toInt; for statuses outside 1 to 4, only the
     * card number and amount lines change.
     */
    private void bindOrderResult() {
        cardNumberView.setText("充值卡号：" + card.card_num);
        rechargeMoneyView.setText("充值金额：" + StringUtils.formatPrice(card.rechargeMoney) + "元");
        int newStatus = PriceFormatter.toInt(orderResult.order_status);
        // Status 3 shows processing unless the server sent a message, and the refresh button stays
        // visible so the user can query again.
        if (newStatus == 3) {
            if (StringUtils.isNotEmpty(orderResult.message)) {
                statusView.setText(getString(R.string.order_status_name) + orderResult.message);
            } else {
                statusView.setText(getString(R.string.order_status_name) + getString(R.string.order_status_processing));
            }
            refreshView.setVisibility(View.VISIBLE);
            Logger.e("bindHttpResultData", "order_status:" + orderResult.order_status);
        } else if (newStatus == 1) {
            if (StringUtils.isNotEmpty(orderResult.message)) {
                statusView.setText(getString(R.string.order_status_name) + orderResult.message);
            } else {
                statusView.setText(getString(R.string.order_status_name) + "充值成功");
            }
            refreshView.setVisibility(View.GONE);
            Logger.e("bindHttpResultData", "order_status:" + orderResult.order_status);
            // Only status 1 reveals the balance and sends the card, carrying its new balance, as
            // CARD_BANLANCE, which is the event CardDetailActivity listens for.
            balanceView.setText("充值后余额：" + cardBalance + "元");
            balanceView.setVisibility(View.VISIBLE);
            Bundle extras = new Bundle();
            card.balance = cardBalance;
            extras.putSerializable("MCARD_BANLANCE", card);
            sendEvent("CARD_BANLANCE", 0, extras);

        } else if (newStatus == 2 || newStatus == 4) {
            if (StringUtils.isNotEmpty(orderResult.message)) {
                statusView.setText(getString(R.string.order_status_name) + orderResult.message);
            } else {
                statusView.setText(getString(R.string.order_status_name) + "充值失败");
            }
            // Both 2 and 4 show failure text, but only 2 also shows the failure warning dialog.
            if (newStatus == 2) {
                showFailureDialog();
            }
            refreshView.setVisibility(View.GONE);
            Logger.e("bindHttpResultData", "order_status:" + orderResult.order_status);
        }
    }

    /**
     * Shows the failure warning with a single OK button; its listener does nothing for any button.
     */
    private void showFailureDialog() {
        DialogUtil.showDialog(CardRechargeSuccessActivity.this,
                0,
                getString(R.string.warm_tip),
                getString(R.string.order_recharge_failure_warning),
                getString(R.string.common_ok),
                0,
                new DialogUtil.DialogListener() {

                    @Override
                    public void onPositive(int arg0) {

                    }

                    @Override
                    public void onNegative(int arg0) {

                    }

                    @Override
                    public void onCancel(int arg0) {

                    }
                });
    }

}
