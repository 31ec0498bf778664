/*
 * Recharges a member card: the typed amount is checked against the card's minimum, sent with the
 * chosen pay type to the recharge API, and the reply is handed to the matching payment channel.
 * initViews reads the WeChat app id from manifest metadata, registers the WeChat API, and builds
 * the card view and the pay type selector. initData binds the CARD extra and sets the minimum. A
 * click on complete leads to rechargeCallback, which stores the order number and amount on
 * currentCard and starts an Alipay, Alipay app, UnionPay or WeChat payment. onActivityResult
 * forwards results to the PayManager created in that callback.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.CinemaApi;
import net.ApiResponse;
import net.HttpClient;

import app.cinema.CardItemView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.PayTypeSelector;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.PayManager;
import app.order.payment.StringUtils;

import common.ToastUtil;
import common.Logger;

import wxpay.PayRequest;

import wxapi.WxPayApi;
import wxapi.WxPayApiFactory;

import com.jalladex.custom.application.LYAppContext;

/**
 * 会员卡充值activity
 */
public class CardRechargeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rechargeLayout;
    private LinearLayout moneyContent;
    private TextView titleView;
    private EditText amountInput;
    private TextView completeButton;
    private FrameLayout payTypeContainer;
    /**
     * Static, so the value read from the wx_appid metadata outlives this instance; it is also
     * passed to PayTypeSelector and put into each WeChat pay request.
     */
    public static String wxAppId;
    private FrameLayout cardDetailLayout;
    private View dividerView;
    /**
     * Created and registered only when wxAppId is non-empty.
     */
    private WxPayApi wxApi;
    /**
     * Trimmed text of the amount field; it is updated on every edit and again on the complete
     * click, then copied into currentCard.rechargeMoney and passed to PayManager.
     */
    private String rechargeAmount;
    private MemberCard intentCard;
    private CardItemView cardItemView;
    //切换支付方式
    private PayTypeSelector payTypeView;
    /**
     * Card being recharged, taken from the CARD extra in initData; the callback writes the order
     * number and amount into it before handing it to PayManager.
     */
    private MemberCard currentCard;
    // 封装微信和支付宝信息
    private WxPayOrder wxPayOrder;
    private AlipayOrder alipayOrder;
    /**
     * A new PayManager is created for each successful recharge reply, and onActivityResult
     * forwards to it.
     */
    private PayManager payManager;
    /**
     * Tag of the screen that opened this one, from the TYPE extra; showError uses it to pick the
     * login source.
     */
    private String entryType;
    /**
     * Stays 0 when the card has no lowest_recharge, so any parsed amount passes the minimum check.
     */
    private float minRecharge = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_recharge;
    }

    @Override
    protected void initViews() {
        // 进入充值页面的来源
        entryType = getIntent().getStringExtra("TYPE");
        try {
            // Reads wx_appid from the application's manifest metadata; if the package lookup
            // fails, the exception is only logged and wxAppId keeps whatever value it held before.
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            wxAppId = appInfo.metaData.getString("wx_appid");
            Logger.e("appid====", " appid = " + wxAppId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without an app id, the WeChat API is neither created nor registered and wxApi stays
        // null.
        if (StringUtils.isNotEmpty(wxAppId)) {
            wxApi = WxPayApiFactory.createWXAPI(this, wxAppId, false);
            wxApi.registerApp(wxAppId);

        }
        rechargeLayout = (RelativeLayout) findViewById(R.id.rl_recharge_card);
        cardDetailLayout = (FrameLayout) findViewById(R.id.card_detail_layout);
        titleView = (TextView) findViewById(R.id.card_recharge_title);
        amountInput = (EditText) findViewById(R.id.card_recharge_count_hint);
        completeButton = (TextView) findViewById(R.id.card_recharge_complete);
        payTypeContainer = (FrameLayout) findViewById(R.id.card_recharge_pay_type);
        cardDetailLayout = (FrameLayout) findViewById(R.id.card_detail_layout);
        moneyContent = (LinearLayout) findViewById(R.id.recharge_money_content);
        cardItemView = CardItemView.create(this, null);
        intentCard = (MemberCard) getIntent().getSerializableExtra("CARD");
        if (intentCard != null) {
            if (intentCard.canRecharge()) {
            }
            if (!intentCard.canRecharge()) {
            }
        }
        cardDetailLayout.addView(cardItemView.itemView);
        // The watcher keeps the complete button's label in step with the amount as it is typed.
        amountInput.addTextChangedListener(amountWatcher);
        dividerView = findViewById(R.id.card_recharge_divider);
        // The selector receives the WeChat app id; its getPayType result is both sent in the
        // recharge request and used to route the reply.
        payTypeView = new PayTypeSelector(this, wxAppId);

        payTypeContainer.addView(payTypeView);
        completeButton.setOnClickListener(this);
    }

    /**
     * On each text change, re-reads the trimmed amount and shows it in the button label. For
     * example, typing 50 shows 确认支付￥50, while an empty or all-space field shows 确认支付 alone. The
     * input paint is also switched to fake bold on each change.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            rechargeAmount = amountInput.getText().toString().trim();
            amountInput.getPaint().setFakeBoldText(true);
            if (StringUtils.isEmpty(rechargeAmount)) {
                completeButton.setText("确认支付");
            } else {
                completeButton.setText("确认支付￥" + rechargeAmount);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    protected void applyTheme() {
        super.applyTheme();
        titleView.setTextColor(ColorUtil.getTextColor());
        amountInput.setTextColor(ColorUtil.getTextColor());
        payTypeContainer.setBackgroundColor(ColorUtil.getColor(1));
        rechargeLayout.setBackgroundColor(ColorUtil.getColor(2));
        ColorUtil.applyThemeBackground(moneyContent, 1);
        dividerView.setBackgroundColor(getResources().getColor(R.color.recharge_divider));
        ColorUtil.applyButtonStyle(completeButton);

    }

    @Override
    protected void initData() {
        currentCard = (MemberCard) getIntent().getSerializableExtra("CARD");
        cardItemView.bind(currentCard);
        // lowest_recharge is parsed only when non-empty, but the hint shows the raw string either
        // way.
        if (!TextUtils.isEmpty(currentCard.lowest_recharge)) {
            minRecharge = StringUtils.toFloat(currentCard.lowest_recharge);
        }
        amountInput.setHint("最低充值金额" + currentCard.lowest_recharge);
    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle(R.string.card_recharge_title);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.card_recharge_complete) {
            rechargeAmount = amountInput.getText().toString().trim();
            // A null pay type makes the click return without a toast or a request.
            String payType = payTypeView.getPayType();
            if (payType != null) {
                if (TextUtils.isEmpty(rechargeAmount)) {
                    ToastUtil.show(this, R.string.card_recharge_not_empty);
                    return;
                } else {
                    // The trimmed text is parsed with Integer.valueOf and compared strictly. With
                    // a minimum of 50, input 30 shows the too-small toast and stops, while input
                    // 50 goes on to the request.
                    if (Integer.valueOf(rechargeAmount) < minRecharge) {
                        ToastUtil.show(this, R.string.card_recharge_too_small);
                        return;
                    }
                    // This is paired with hideLoading, which rechargeCallback calls first.
                    showLoading();
                    // 充值接口
                    CinemaApi.rechargeCard(currentCard.card_num, rechargeAmount, payType, rechargeCallback);
                }
            } else {
                return;
            }

        }
    }

    /**
     * On success, reads order_no and the channel payloads from the reply data, records them on
     * currentCard, and builds a PayManager; the selector's current pay type then picks the branch.
     * Each branch pays only when its payload is present, and the alipay and alipayApp branches
     * also skip the literal string []. On failure, the reply goes to showError.
     */
    private HttpClient.ResponseListener rechargeCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse result) {
            hideLoading();
            if (result.isSuccess()) {
                Log.e("result.data=====", "" + result.data);
                String order_no = JsonUtils.getString(result.data, "order_no");
                String weixinApp = JsonUtils.getString(result.data, "weixinApp");
                // CardRechargeSuccessActivity reads rechargeOrderId and rechargeMoney from the
                // card it receives, to query this order and show the amount.
                currentCard.rechargeOrderId = order_no;
                currentCard.rechargeMoney = rechargeAmount;
                payManager = new PayManager(CardRechargeActivity.this, null, rechargeAmount, currentCard);
                // 支付宝快捷支付
                if (payTypeView.getPayType().equals("alipay")) {
                    String aliOrderInfo = JsonUtils.getString(result.data, "alipay");
                    if (StringUtils.isNotEmpty(aliOrderInfo) && !aliOrderInfo.equals("[]")) {
                        alipayOrder = JsonUtils.fromJson(aliOrderInfo, AlipayOrder.class);
                        // The alipay payload is parsed into an AlipayOrder and turned into an
                        // order info string by PayManager, whereas the alipayApp string below is
                        // passed on unchanged.
                        payManager.pay("", order_no, "alipay",
                                PayManager.buildAlipayOrderInfo(alipayOrder), "");
                    }
                } else if (payTypeView.getPayType().equals("alipayApp")) {
                    String alipayApp = JsonUtils.getString(result.data, "alipayApp");
                    if (StringUtils.isNotEmpty(alipayApp) && !alipayApp.equals("[]")) {
                        Log.e("alipayApp", "----alipayApp = " + alipayApp);
                        payManager.pay("", order_no, "alipayApp",
                                alipayApp, "");
                    }
                } else if (payTypeView.getPayType().equals("unionPay")) {// 银联支付
                    String unionPayInfo = JsonUtils.getString(result.data, "unionPay");
                    // The UnionPay payload is checked only for being non-empty before it is passed
                    // on as is.
                    if (StringUtils.isNotEmpty(unionPayInfo)) {
                        payManager.pay("", order_no, "unionPay",
                                unionPayInfo, "");
                    }
                } else if (payTypeView.getPayType().equals("weixinApp")) {// 微信支付
                    if (StringUtils.isNotEmpty(weixinApp)) {
                        // WeChat payment needs the WeChat app installed; otherwise a toast is
                        // shown and no request is sent.
                        if (wxApi.isWXAppInstalled()) {
                            // Fields of the reply's weixinApp object map one to one onto the
                            // PayRequest. The app id comes from manifest metadata rather than the
                            // reply, and extData is a fixed string.
                            wxPayOrder = JsonUtils.fromJson(weixinApp, WxPayOrder.class);
                            PayRequest req = new PayRequest();
                            req.appId = wxAppId;
                            req.partnerId = wxPayOrder.partnerid;
                            req.prepayId = wxPayOrder.prepayid;
                            req.packageValue = wxPayOrder.pack;
                            req.nonceStr = wxPayOrder.noncestr;
                            req.timeStamp = wxPayOrder.timestamp;
                            req.sign = wxPayOrder.sign;
                            req.extData = "app data";
                            wxApi.sendReq(req);
                        } else {
                            ToastUtil.show(CardRechargeActivity.this, R.string.weixin_not_install);
                        }
                    }
                }
            } else {
                showError(result);
            }
        }
    };


    /**
     * Handles errors the same way as CardDetailActivity, except that the login source in the
     * session-expired dialog depends on entryType: CARDDETAIL passes 8, and any other value,
     * including null, passes 9.
     */
    public void showError(ApiResponse response) {
        // 错误提示方式：1 为 Toast，2 为错误页
        switch (2) {
            case 1:
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    ToastUtil.show(this, response.message);
                }
                break;
            case 2:
                showErrorPage(response != null && !TextUtils.isEmpty(response.message) ? response.message : null,
                        getContentView());
                break;
            default:
                break;
        }

        if (response.code == 205 && !TextUtils.isEmpty(LYAppContext.getInstance().appInfo.getToken())) {

            DialogUtil.showDialog(CardRechargeActivity.this,
                    0,
                    getString(R.string.warm_tip),
                    getString(R.string.login_expire_tip),
                    getString(R.string.common_ok),
                    0,
                    new DialogUtil.DialogListener() {

                        @Override
                        public void onPositive(int arg0) {
                            // Both branches broadcast USER_LOG_OUT, clear user data and finish;
                            // they differ only in the source passed to openLogin.
                            if (entryType != null && entryType.equals("CARDDETAIL")) {
                                Navigator.openLogin(CardRechargeActivity.this, false, "8");
                                LYAppContext.getInstance().getBroadcaster().post("USER_LOG_OUT", 0, null);
                                LYAppContext.getInstance().clearUserData();
                                finish();
                            } else {
                                Navigator.openLogin(CardRechargeActivity.this, false, "9");
                                LYAppContext.getInstance().getBroadcaster().post("USER_LOG_OUT", 0, null);
                                LYAppContext.getInstance().clearUserData();
                                finish();
                            }

                        }

                        @Override
                        public void onNegative(int arg0) {

                        }

                        @Override
                        public void onCancel(int arg0) {

                        }

                    }).setCancelable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class handles it, every activity result is forwarded to the PayManager
        // created in rechargeCallback.
        payManager.onActivityResult(requestCode, resultCode, data);
    }
}
