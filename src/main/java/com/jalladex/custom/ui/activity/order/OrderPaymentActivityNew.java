/*
 * Shows a payment screen for the order passed in the launching Intent, lets the user pick a pay
 * type, and sends the pay request to one of three CinemaApi calls chosen by the TYPE extra.
 * initData fills in the price, the order number and the button text. For types "1" and "3" it also
 * starts a background thread that posts a message each second to timerHandler, which redraws a
 * countdown to the seat-lock deadline and opens a timeout dialog when it reaches zero. After the
 * user confirms, payCallback reads the response's order_status: "1" navigates on or finishes, "2"
 * shows a warning, and any other value goes to dispatchPay, which hands the returned payment data
 * to PayManager or the WeChat API. Most dialogs are kept in the inherited dialog field, and a
 * showing one is dismissed before another replaces it.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.Analytics;

import wxpay.PayRequest;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient.ResponseListener;

import wxapi.WxPayApi;
import wxapi.WxPayApiFactory;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.DialogUtil.DialogListener;
import com.jalladex.custom.ui.widget.PayTypeSelector;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.PayManager;
import app.order.payment.StringUtils;

import common.Logger;
import common.ToastUtil;

@SuppressWarnings("deprecation")
public class OrderPaymentActivityNew extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Hidden for type "2" orders, which show no countdown.
	 */
	private LinearLayout tipLayout;

	public TextView priceText;

	private TextView orderNumView;

	private PayTypeSelector payTypeSelector;

	private FrameLayout payTypeContainer;

	private TextView payButton;

	/**
	 * Found as the title bar's right-hand view; shows the remaining lock time as "[mm:ss]".
	 */
	private TextView countdownView;

	private TextView tipText;

	private WxPayApi wxApi;

	/**
	 * Read from the manifest meta-data key "wx_appid" in initViews. It keeps its empty default if
	 * the package lookup fails. It is used to register the WeChat API and is set on every
	 * PayRequest.
	 */
	public String wxAppId = "";

	/**
	 * Taken from the "ORDER" extra; initData sets its pay_order_type to the TYPE value, and the
	 * pay flow dereferences it throughout.
	 */
	public Order order;

	/**
	 * Text of the pay confirmation dialog; set only when a type "1", "2" or "3" order is present,
	 * otherwise left null.
	 */
	public String dialogMessage;

	private String orderStatus;

	/**
	 * The "TYPE" extra: "2" pays through paySettlementOrder, "3" through payCardLevelOrder, and
	 * any other value, "1" included, through payTicketOrder.
	 */
	private String orderType;

	private long serverTime;

	private long createTime;

	/**
	 * Its lock_ttl, in seconds, sets lockDeadline; initData reads it for types "1" and "3".
	 */
	private LockSeatInfo lockSeatInfo;

	/**
	 * Wall-clock millis of the last countdown update; updateCountdown ignores any tick whose time
	 * is earlier than this.
	 */
	private long lastTick;

	/**
	 * Epoch millis when the seat lock expires: lock_ttl * 1000 plus the time initData ran. For
	 * example, lock_ttl "600" gives a deadline ten minutes after the screen opened.
	 */
	private long lockDeadline;

	/**
	 * Volatile because the ticker thread reads it in its loop, while the main thread sets it in
	 * startTicker, updateCountdown and onDestroy.
	 */
	private volatile boolean timerRunning;

	/**
	 * Built in initData with the current order; it runs the Alipay and UnionPay payments and
	 * receives forwarded activity results.
	 */
	protected PayManager payManager;

	private AlipayOrder alipayOrder;

	private WxPayOrder wxPayOrder;

	/**
	 * Created without a Looper while the activity is constructed, so it runs on the main thread.
	 * This lets the ticker's what == 1 messages call updateCountdown and touch views safely; what
	 * == 2 does nothing.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateCountdown();
				break;

			case 2:

				break;

			default:
				super.handleMessage(msg);
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_payment_new;
	}

	@Override
	protected void initViews() {
		countdownView = (TextView) findViewById(R.id.nav_right);
		tipLayout = (LinearLayout) findViewById(R.id.layout_order_payment_tip);
		tipText = (TextView) findViewById(R.id.text_order_payment_tip);
		priceText = (TextView) findViewById(R.id.order_payment_price);
		orderNumView = (TextView) findViewById(R.id.order_payment_num);
		payButton = (TextView) findViewById(R.id.tv_pay);
		payTypeContainer = (FrameLayout) findViewById(R.id.order_payment_online_paytype);

		payButton.setOnClickListener(this);
		// Only NameNotFoundException is caught; when it is thrown, wxAppId stays empty and the
		// selector and WeChat API below receive that empty id.
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			wxAppId = appInfo.metaData.getString("wx_appid");
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

	}

	@Override
	protected void initData() {

		// Extras read here are "ORDER", "TYPE" and "LOCKSEATINFO"; a missing ORDER leaves
		// placeholder text in every branch below.
		order = (Order) getIntent().getSerializableExtra("ORDER");
		orderType = getIntent().getStringExtra("TYPE");
		lockSeatInfo = (LockSeatInfo) getIntent().getSerializableExtra(
				"LOCKSEATINFO");

		// Both the selector and the WeChat registration take wxAppId as it stands now, after
		// initViews has read it.
		payTypeSelector = new PayTypeSelector(this, wxAppId);
		payTypeContainer.addView(payTypeSelector);

		wxApi = WxPayApiFactory.createWXAPI(this, wxAppId, false);
		wxApi.registerApp(wxAppId);
		payManager = new PayManager(this, order, "", null);

		// Baseline for the lock deadline and for updateCountdown's check against a clock that has
		// moved backwards.
		lastTick = System.currentTimeMillis();
		// A TYPE outside "1" to "3" matches no branch, so the texts keep their layout values and
		// no countdown runs.
		if (StringUtils.isNotEmpty(orderType) && orderType.equals("1")) {
			if (order != null) {
				order.pay_order_type = "1";

				// Confirmation text built from the start date, start time, movie name and seat
				// info.
				dialogMessage = "您确定购买" + order.start_date + " " + order.start_time
						+ "的《" + order.movie_name + "》 " + order.seat_info
						+ "么?";

				Logger.e(TAG, "mOrderActivity = " + order);

				serverTime = StringUtils.toLong(order.server_time);
				createTime = StringUtils.toLong(order.order_create_time);

				// A null lockSeatInfo is not checked here, so type "1" and "3" orders need the
				// LOCKSEATINFO extra.
				lockDeadline = StringUtils
						.toLong(lockSeatInfo.lock_ttl)
						* 1000
						+ lastTick;
				Logger.e(TAG, "usedSeconds = " + order.usedSeconds);
				// startTicker sets timerRunning first, so the direct updateCountdown call that
				// follows passes its guard and draws the first value at once, without waiting a
				// second.
				startTicker();
				updateCountdown();

				priceText.setText(" ¥" + order.total_price);
				orderNumView.setText("订单号:" + order.order_num);
				payButton.setText("确认支付" + "¥" + order.total_price);
			} else {
				priceText.setText("");
				orderNumView.setText("订单号:");
				payButton.setText("确认支付");
			}
		} else if (StringUtils.isNotEmpty(orderType) && orderType.equals("2")) {
			if (order != null) {
				dialogMessage = "您确定购买？";
				order.pay_order_type = "2";
				tipLayout.setVisibility(View.GONE);
				priceText.setText(" ¥" + order.total_price);
				orderNumView.setText("订单号:" + order.order_num);
				payButton.setText("确认支付" + "¥" + order.total_price);
			} else {
				priceText.setText("");
				orderNumView.setText("订单号:");
				payButton.setText("确认支付");
			}
		} else if (StringUtils.isNotEmpty(orderType) && orderType.equals("3")) {
			if (order != null) {

				lockDeadline = StringUtils
						.toLong(lockSeatInfo.lock_ttl)
						* 1000
						+ lastTick;
				Logger.e(TAG, "usedSeconds = " + order.usedSeconds);
				startTicker();
				updateCountdown();
				dialogMessage = "您确定购买？";
				order.pay_order_type = "3";
				priceText.setText(" ¥" + order.total_price);
				orderNumView.setText("订单号:" + order.order_num);
				payButton.setText("确认支付" + "¥" + order.total_price);
			} else {
				priceText.setText("");
				orderNumView.setText("订单号:");
				payButton.setText("确认支付");
			}
		}

	}

	@Override
	protected void initActionBar() {
		// The back arrow goes through onBackPressed, so it also asks before leaving.
		titleBar.setHomeAsUp(this);
		titleBar.setTitle(getString(R.string.order_payment_title));
		titleBar.setHomeBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		countdownView.setTextColor(ColorUtil.getColor(11));
		tipText.setTextColor(ColorUtil.getColor(11));
		tipLayout.setBackgroundColor(ColorUtil.getColor(22));
		orderNumView.setTextColor(ColorUtil.getColor(14));
		priceText.setTextColor(ColorUtil.getColor(11));
		ColorUtil.applyButtonStyle(payButton, 12);

	}

	@Override
	public void onReceive(String event, int arg1, Bundle arg2) {

		// Sent after a successful payment and on timeout; finishing here closes this screen when
		// that event arrives.
		if (event.equals("PAY_TIME_OUT_ACTIVITY")) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ticker thread sees false after its current sleep and exits. Removing queued messages
		// stops pending updateCountdown calls from running on a destroyed activity.
		timerRunning = false;
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay:
			// Only WeChat is checked for an installed app; the other pay types go straight to the
			// confirmation dialog.
			if ("weixinApp".equals(payTypeSelector.getPayType())
					&& isWxNotInstalled()) {
				ToastUtil.show(this, R.string.weixin_not_install);
				return;
			}

			showPayConfirmDialog();
			Analytics.onEvent(this, Analytics.PAY_CLICK);
			break;
		}

	}

	// 判断微信是否未安装
	public boolean isWxNotInstalled() {
		return !wxApi.isWXAppInstalled();
	}

	/**
	 * 发送支付请求
	 */
	public void sendWxPayRequest(PayRequest req) {
		// Sets the app id to the registered wxAppId before sending.
		req.appId = wxAppId;
		wxApi.sendReq(req);
	}

	private void showPayConfirmDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = DialogUtil.showDialog(this, 0,
				getString(R.string.warm_tip), dialogMessage,
				getString(R.string.order_payment_confirm),
				getString(R.string.order_payment_i_want), 0,
				new DialogListener() {

					@Override
					public void onCancel(int index) {

					}

					@Override
					public void onNegative(int index) {
					}

					@Override
					public void onPositive(int index) {
						// A null pay type does nothing: no loading indicator and no request. The
						// endpoint is chosen by orderType, and every branch passes the same
						// payCallback.
						String payType = payTypeSelector.getPayType();
						if (payType != null) {
							showLoading();
							Log.e("payType===", payType + " "
									+ order.total_price + "  type = "+orderType);
							if (StringUtils.isNotEmpty(orderType)
									&& orderType.equals("2")) {
								CinemaApi.paySettlementOrder(order.order_num, payType,
										order.total_price,
										payCallback);
							} else if (StringUtils.isNotEmpty(orderType)
									&& orderType.equals("3")) {
								CinemaApi.payCardLevelOrder(order.order_num, payType,
										order.total_price,
										payCallback);
							} else {
								CinemaApi.payTicketOrder(order.order_num,
										payType, order.total_price,
										payCallback);
							}

						}
					}
				});
	}

	/**
	 * Hides loading first so every branch clears the spinner. The request URL tells it which
	 * endpoint answered; a response from any other URL only hides loading.
	 */
	private ResponseListener payCallback = new ResponseListener() {
		@Override
		public void onResponse(String url, ApiResponse result) {
			hideLoading();
			if (url.equals("http://group.cinema.example/ticket/ng-buy")) {
				if (result.isSuccess()) {
					orderStatus = JsonUtils.getString(result.data,
							"order_status");
					Log.e("result.data====", result.data + "");

					// Copies the totals into order_money and order_fee before the order can be
					// passed on to Navigator.
					order.order_money = order.total_money;
					order.order_fee = order.total_fee;
					// Status "1" opens the ticket result screen and posts PAY_TIME_OUT_ACTIVITY,
					// which onReceive answers with finish(). Status "2" shows the server's
					// warning. Any other status, including a missing one, starts the chosen
					// payment.
					if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("1")) {

						Navigator.toTicketResult(OrderPaymentActivityNew.this,
								order, "2");
						LYAppContext.getInstance()
								.getBroadcaster()
								.post("PAY_TIME_OUT_ACTIVITY", 0,
										null);
					} else if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("2")) {
						String warning = JsonUtils.getString(result.data,
								"warning");
						showDialogMessage(warning);
					} else
						dispatchPay(result);
				} else {

					handlePayError(result);
				}
			} else if (url.equals("http://group.cinema.example/settlement/pay")) {
				if (result.isSuccess()) {
					Log.e("result.data====", result.data + "");
					orderStatus = JsonUtils.getString(result.data, "order_status");
					order.order_money = order.total_money;
					order.order_fee = order.total_fee;
					if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("1")) {
						Navigator.toGoodsOrderDetail(OrderPaymentActivityNew.this, order,
								"2");
						LYAppContext.getInstance()
								.getBroadcaster()
								.post("PAY_TIME_OUT_ACTIVITY", 0,
										null);
					} else if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("2")) {
						String warning = JsonUtils.getString(result.data,
								"warning");
						showDialogMessage(warning);
					} else
						dispatchPay(result);
				} else {
					handlePayError(result);
				}
			} else if (url
					.equals("http://group.cinema.example/electric-card-level/buy-order")) {
				if (result.isSuccess()) {
					Log.e("result.data====", result.data + "");
					orderStatus = JsonUtils.getString(result.data, "order_status");
					order.order_money = order.total_money;
					order.order_fee = order.total_fee;
					if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("1")) {
						finish();
					} else if (StringUtils.isNotEmpty(orderStatus)
							&& orderStatus.equals("2")) {
						String warning = JsonUtils.getString(result.data,
								"warning");
						showDialogMessage(warning);
					}else
						dispatchPay(result);
				} else {
					handlePayError(result);
				}
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back never leaves directly; only the cancel dialog's positive button finishes the
		// activity.
		showCancelPayDialog();
	}

	public void dismissAndFinish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		finish();
	}

	/**
	 * The isFinishing check keeps a dialog from being opened on a closing activity. The warning
	 * text depends on orderType.
	 */
	private void showCancelPayDialog() {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			String warning = getString(R.string.order_pay_cancel_warning);
			if (StringUtils.isNotEmpty(orderType) && orderType.equals("2")) {
				warning = "确认返回？返回后可从购物车中再次购买";
			} else if (StringUtils.isNotEmpty(orderType)
					&& orderType.equals("3")) {
				warning = "您还未支付，确定放弃吗？";
			}
			dialog = DialogUtil.showDialog(this, 0, getString(R.string.warm_tip),
					warning, 0, new DialogListener() {

						@Override
						public void onCancel(int index) {

						}

						@Override
						public void onNegative(int index) {

						}

						@Override
						public void onPositive(int index) {
							dismissAndFinish();
						}
					});
		}
	}

	/**
	 * Called from updateCountdown on the main thread once the lock expires. Type "3" only
	 * finishes; the other types first send PAY_TIME_OUT_ACTIVITY, then finish.
	 */
	protected void showTimeoutDialog() {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			String timeoutMessage = getString(R.string.order_confirm_over_time);
			if (StringUtils.isNotEmpty(orderType) && orderType.equals("3")) {
				timeoutMessage = getString(R.string.shop_order_confirm_over_time);
			}
			dialog = DialogUtil.showDialog(this, 0,
					getString(R.string.warm_tip), timeoutMessage,
					getString(R.string.common_i_know), 0,
					new DialogListener() {

						@Override
						public void onCancel(int index) {
						}

						@Override
						public void onNegative(int index) {
						}

						@Override
						public void onPositive(int index) {
							if (StringUtils.isNotEmpty(orderType)
									&& orderType.equals("3")) {
								finish();
							} else {
								sendEvent("PAY_TIME_OUT_ACTIVITY", 0,
										null);
								finish();
							}
						}
					});
		}
	}

	/**
	 * Sleeps one second, then posts what == 1, until timerRunning turns false. An interrupt is
	 * only logged, and the loop goes on. Each call starts a new thread; initData calls it once,
	 * for types "1" and "3".
	 */
	private void startTicker() {
		this.timerRunning = true;

		new Thread(new Runnable() {
			public void run() {

				while (timerRunning) {
					try {
						Thread.sleep(1000);

						Message message = new Message();
						message.what = 1;
						timerHandler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void updateCountdown() {
		long currentTime = System.currentTimeMillis();
		// After a timeout sets timerRunning to false, later ticks return here, so the timeout
		// dialog opens only once.
		if ((currentTime < lastTick) || !timerRunning) {
			return;
		}

		lastTick = currentTime;

		// For example, a deadline 125400 ms away gives 125 seconds remaining.
		int remainingSeconds = (int) (lockDeadline - lastTick) / 1000;
		// At or below zero it stops the ticker, opens the timeout dialog and shows "[00:00]".
		if (remainingSeconds <= 0) {
			timerRunning = false;
			showTimeoutDialog();
			remainingSeconds = 0;
		}

		// 125 seconds gives 2 minutes and 5 seconds, shown as "[02:05]". Values under ten are
		// zero-padded, and minutes above 99 are printed in full.
		int minutes = remainingSeconds / 60;
		int seconds = remainingSeconds % 60;

		String countTime = "";
		if (minutes < 10) {
			countTime += "0" + minutes;
		} else {
			countTime += minutes;
		}

		if (seconds < 10) {
			countTime += ":0" + seconds;
		} else {
			countTime += ":" + seconds;
		}

		countdownView.setText("[" + countTime + "]");
	}

	/** Errors of a shop's goods order; the orders here carry no shop type, so none is handled. */
	private boolean handleErrorByShopType(ApiResponse result, String shopType) {
		return false;
	}

	/**
	 * Code 700 shows an error dialog with a default text. Code 205 opens a login-expired dialog,
	 * but only while a token is stored. Any other failure toasts the server message, or does
	 * nothing if the message is empty.
	 */
	private void handlePayError(ApiResponse result) {
		if (order != null && handleErrorByShopType(result, order.shop_type)) {
			return;
		}

		if (result.code == 700) {
			showErrorMessage(result.message);
		} else if (result != null && result.code == 205) {
			if (!TextUtils.isEmpty(LYAppContext.getInstance().appInfo.getToken())) {
				// This dialog is not cancelable and is not kept in the dialog field. Its positive
				// button opens login, posts USER_LOG_OUT and ZHIFU_LOG_OUT, and clears the user
				// data.
				DialogUtil.showDialog(this, 0,
						getString(R.string.warm_tip),
						getString(R.string.login_expire_tip),
						getString(R.string.common_ok), 0,
						new DialogListener() {
							@Override
							public void onPositive(int index) {
								Navigator.openLogin(OrderPaymentActivityNew.this,
										false, "0");
								LYAppContext.getInstance()
										.getBroadcaster()
										.post("USER_LOG_OUT", 0, null);
								LYAppContext.getInstance()
										.getBroadcaster()
										.post("ZHIFU_LOG_OUT", 0,
												null);
								LYAppContext.getInstance().clearUserData();
							}

							@Override
							public void onNegative(int index) {
							}

							@Override
							public void onCancel(int index) {
							}
						}).setCancelable(false);
			}
		} else if (result != null && !TextUtils.isEmpty(result.message)) {
			Log.e("result.msg====", result.message + "");
			ToastUtil.show(this, result.message);
		}
	}

	/**
	 * Reads all four payloads but acts only on the one for the selected pay type. If that payload
	 * is empty, or "[]" for either Alipay type, nothing happens, and loading is already hidden.
	 * For example, alipayApp with "[]" starts no payment.
	 */
	private void dispatchPay(ApiResponse result) {
		String unionPay = JsonUtils.getString(result.data, "unionPay");
		String alipay = JsonUtils.getString(result.data, "alipay");
		String alipayApp = JsonUtils.getString(result.data, "alipayApp");
		String weixinApp = JsonUtils.getString(result.data, "weixinApp");

		if (payTypeSelector.getPayType().equals("alipay")
				&& StringUtils.isNotEmpty(alipay) && !alipay.equals("[]")) {
			// Web Alipay data is parsed into AlipayOrder and turned into an order-info string by
			// PayManager; the alipayApp branch passes its raw string instead.
			alipayOrder = JsonUtils.fromJson(alipay, AlipayOrder.class);
			payManager.pay("", order.order_num, "alipay",
					PayManager.buildAlipayOrderInfo(alipayOrder), order.total_money);
		} else if (payTypeSelector.getPayType().equals("alipayApp")
				&& StringUtils.isNotEmpty(alipayApp)
				&& !alipayApp.equals("[]")) {
			Log.e("alipayApp", alipay + "----alipayApp = " + alipayApp);
			payManager.pay("", order.order_num, "alipayApp",
					alipayApp, order.total_money);
		} else if (payTypeSelector.getPayType().equals("unionPay")
				&& StringUtils.isNotEmpty(unionPay)) {
			payManager.pay("", order.order_num, "unionPay", unionPay,
					order.total_money);
		} else if (payTypeSelector.getPayType().equals("weixinApp")
				&& StringUtils.isNotEmpty(weixinApp)) {
			// The WeChat prepay fields are copied one by one into a PayRequest and sent through
			// the registered API.
			wxPayOrder = JsonUtils.fromJson(weixinApp, WxPayOrder.class);
			Log.e("mWxPayOrder", wxPayOrder.appid + "----" + wxPayOrder.pack
					+ "----" + wxPayOrder.timestamp);
			Log.e("mWxPayOrder", wxPayOrder + "----");
			PayRequest req = new PayRequest();
			req.appId = wxAppId;
			req.partnerId = wxPayOrder.partnerid;
			req.prepayId = wxPayOrder.prepayid;
			req.packageValue = wxPayOrder.pack;
			req.nonceStr = wxPayOrder.noncestr;
			req.timeStamp = wxPayOrder.timestamp;
			req.sign = wxPayOrder.sign;
			req.extData = "app data";
			sendWxPayRequest(req);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to payManager as well.
		payManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Supplies a default text for an empty message, then shows it through showDialogMessage.
	 */
	public void showErrorMessage(String msg) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (StringUtils.isEmpty(msg)) {
			msg = "活动资格出问题啦！";
		}

		showDialogMessage(msg);
	}

	public void showDialogMessage(String msg) {
		showAlertDialog(msg, null);
	}

	/**
	 * Falls back to a generic failure text and an OK label; the single button only closes the
	 * dialog.
	 */
	public void showAlertDialog(String msg, String buttonLabel) {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (StringUtils.isEmpty(msg)) {
				msg = getString(R.string.order_ticket_buy_failure);
			}

			if (StringUtils.isEmpty(buttonLabel)) {
				buttonLabel = getString(R.string.common_ok);
			}

			dialog = DialogUtil.showDialog(this, 0,
					getString(R.string.warm_tip), msg, buttonLabel,
					0, new DialogListener() {

						@Override
						public void onCancel(int index) {
						}

						@Override
						public void onNegative(int index) {
						}

						@Override
						public void onPositive(int index) {
						}
					});
		}
	}

}
