/*
 * Shows the outcome of a paid cinema order and keeps polling the server until the ticket is issued
 * or refunded, then lets the user view a price breakdown, save a screenshot, call the cinema or
 * request a refund. initData fills the header from the Order passed in the intent and starts
 * queryOrder. orderCallback parses each reply into mOrderResult, fills the ticket, QR and snack
 * views, and hands off to updateOrderStatus, which sets the status icon and buttons.
 * messageHandler drives the follow-up queries: refreshType records which query ran last and
 * queryState records whether its reply parsed, and together they decide whether to poll again.
 * After a successful refund request, refundCallback restarts the same query-and-poll cycle.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import app.cinema.GoodsListAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.ExtraInfo;
import com.jalladex.custom.entity.MyMaipinInfo;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.net.entity.OrderSeats;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.PriceDetailDialog;
import com.jalladex.custom.ui.widget.ShareDialog;

import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import common.Logger;
import common.PriceFormatter;
import common.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPaySuccessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Mode string from the FLAG extra. "0" shows the paying layout; "1" and "2" attach the share
	 * listener; "2" also appends the language to the format line and makes back navigation post
	 * RETURN_MAIN_ACTIVITY.
	 */
	String flag;
	/**
	 * Order read from the ORDER extra. Query and refund calls use its order_num, and status
	 * replies copy the status and ticket codes back onto it.
	 */
	private Order order;
	private OrderCreate createdOrder;
	private ImageView movieBgImage;
	private ImageView orderStatusImage;
	private TextView movieNameText;
	private TextView formatText;
	private TextView cinemaNameText;
	private TextView startTimeText;
	private TextView hallNameText;
	private TextView seatText;
	private TextView phoneText;
	private ImageView qrCodeImage;
	private LinearLayout orderInfoLayout;
	private TextView orderNumText;
	private TextView ticketNumberText;
	private TextView goodsNameText;
	private TextView goodsNumText;
	private LinearLayout priceDetailLayout;
	private TextView ticketPriceText;
	private TextView goodsPriceText;
	private TextView totalPriceText;
	private TextView feeText;
	private LinearLayout goodsLayout;
	private TextView goodsTipText;
	private ImageView goodsImage;
	public static ListView goodsListView;
	private TextView cancelButton;
	private TextView contactText;
	private TextView payingGoText;
	private TextView refreshText;
	private TextView returnTicketText;
	private LinearLayout payingLayout;
	private RelativeLayout bottomLayout;

	private static final int REQUEST_CODE = 100;

	private GoodsListAdapter goodsAdapter;
	/**
	 * Running pixel total used by fitListViewHeight. It is static and only added to there, so
	 * callers reset it to 0 before each resize, as onResume and onBackPressed do.
	 */
	public static int listHeight = 0;

	private FrameLayout contentFrame;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_pay_success;
	}

	@Override
	protected void initViews() {
		// Binds every view this screen updates. Only the five controls registered below route taps
		// to onClick.
		returnTicketText = (TextView) findViewById(R.id.tv_return_ticket);
		contactText = (TextView) findViewById(R.id.order_pay_success_contact);
		payingGoText = (TextView) findViewById(R.id.order_paying_go);
		refreshText = (TextView) findViewById(R.id.order_pay_success_refresh);
		movieBgImage = (ImageView) findViewById(R.id.moviebg);
		orderStatusImage = (ImageView) findViewById(R.id.orderzhuangtai);
		bottomLayout = (RelativeLayout) findViewById(R.id.orderbottom);
		movieNameText = (TextView) findViewById(R.id.movie_name);
		formatText = (TextView) findViewById(R.id.format);
		cinemaNameText = (TextView) findViewById(R.id.cinema_name);
		startTimeText = (TextView) findViewById(R.id.starttime);
		hallNameText = (TextView) findViewById(R.id.hall_name);
		seatText = (TextView) findViewById(R.id.mseat);
		phoneText = (TextView) findViewById(R.id.myphnum);
		qrCodeImage = (ImageView) findViewById(R.id.mqrcode);
		orderInfoLayout = (LinearLayout) findViewById(R.id.li_oder);
		orderNumText = (TextView) findViewById(R.id.ordernum);
		ticketNumberText = (TextView) findViewById(R.id.qpcode);
		goodsNameText = (TextView) findViewById(R.id.maipinname);
		goodsNumText = (TextView) findViewById(R.id.goodsnum);
		priceDetailLayout = (LinearLayout) findViewById(R.id.pricedetaili);
		ticketPriceText = (TextView) findViewById(R.id.pricedetailtx);
		goodsPriceText = (TextView) findViewById(R.id.ordermaipintx);
		totalPriceText = (TextView) findViewById(R.id.order_zongjia);
		feeText = (TextView) findViewById(R.id.order_fee);
		goodsLayout = (LinearLayout) findViewById(R.id.mymaipinli);
		goodsTipText = (TextView) findViewById(R.id.maipintishitx);
		goodsImage = (ImageView) findViewById(R.id.image_bg1);
		goodsListView = (ListView) findViewById(R.id.mymaipinls);
		payingLayout = (LinearLayout) findViewById(R.id.re_paying);
		cancelButton = (TextView) findViewById(R.id.order_paying_cancel);

		cancelButton.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		payingGoText.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		contactText.setOnClickListener(this);
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		contactText.setTextColor(ColorUtil.getColor(14));
		ColorUtil.applyButtonStyle(payingGoText, 12);
		ColorUtil.applyButtonStyle(refreshText, 12);
		ColorUtil.applyButtonStyle(cancelButton);
	}

	/**
	 * Snack lines from the latest reply that has goods. It starts empty, so the price dialog lists
	 * no snacks until such a reply arrives.
	 */
	private List<MyMaipinInfo> goodsList = new ArrayList<MyMaipinInfo>();

	@Override
	protected void initData() {
		// Clears the app-wide pendingRefresh flag each time this screen starts.
		LYAppContext.getInstance().pendingRefresh = false;
		order = (Order) getIntent().getSerializableExtra("ORDER");
		Logger.e(TAG, " mOrder = " + order);
		flag = getIntent().getStringExtra("FLAG");

		if (flag.equals("0")) {
			payingLayout.setVisibility(View.VISIBLE);
			payingGoText.setVisibility(View.GONE);
			refreshText.setVisibility(View.GONE);
		} else if (flag.equals("1") || flag.equals("2")) {
			titleBar.setShareListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShareDialog(OrderPaySuccessActivity.this, 6, order).show();
				}
			});
		}

		// Placeholder status text, replaced by the server message once updateOrderStatus handles a
		// known status.
		order.status_result_msg = getString(R.string.order_init_state);
		String order_media = "";
		String order_lang = "";
		// Format and language each fall back from the media and language fields to the
		// movie_format and movie_language fields, and stay empty if both are null.
		if (order.media != null) {
			order_media = order.media;
		} else if (order.movie_format != null) {
			order_media = order.movie_format;
		}
		if (order.language != null) {
			order_lang = order.language;
		} else if (order.movie_language != null) {
			order_lang = order.movie_language;
		}
		String seatString = "";
		// Joins the comma-separated seats with spaces and breaks the line after the fourth seat.
		// For example, "A1,A2,A3,A4,A5" becomes "A1 A2 A3 A4 \nA5 ".
		String[] seat = order.seat_info.split(",");
		Logger.e(TAG, " seat_info = " + order.seat_info);
		for (int n = 0; n < seat.length; n++) {
			seatString = seatString + seat[n] + " ";
			if (n == 3)
				seatString = seatString + "\n";
		}
		ImageLoader2.load(order.movie_img_url, movieBgImage, R.drawable.home_poster_image);
		movieNameText.setText(order.movie_name);
		if (flag.equals("2")) {
			formatText.setText(order_media + " " + order_lang);
		} else {
			formatText.setText(order_media);
		}
		cinemaNameText.setText(order.cinema_name);
		startTimeText.setText(order.start_date + " " + order.start_time);
		hallNameText.setText(order.hall_name);
		seatText.setText(seatString);
		orderNumText.setText("订单号：" + order.order_num);
		Logger.e("ORDERMSG", order.qrcode + "----" + order.serial_number_1 + "----" + order.serial_number_2 + order.show_serial_number);

		contactText.setText(getString(R.string.cinema_contact) + LYAppContext.getInstance().cacheStore.getCinemaPhone());
		// Seeds lastQueryTime so the first poll tick logs the time since this first query.
		lastQueryTime = System.currentTimeMillis();
		showLoading();
		queryOrder(1);

		// First poll tick runs 2 s after the first query, which sets refreshType to 1.
		messageHandler.sendEmptyMessageDelayed(MESSAGE_PENDING, 2000);
	}

	@Override
	protected void initActionBar() {
		titleBar.setHomeAsUp(this);
		titleBar.setTitle(R.string.order_pay_success_title);
		titleBar.setHomeBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		listHeight = 0;
		if (flag.equals("2")) {
			sendEvent("RETURN_MAIN_ACTIVITY", 0, null);
		} else {
			// Outside mode "2", leaving while a refund this screen requested is still pending (8)
			// or has failed (9) posts REFUNDPROCESSING.
			if (mOrderResult != null && refunding && (mOrderResult.order_status.equals("8") || mOrderResult.order_status.equals("9"))) {
				sendEvent("REFUNDPROCESSING", 0, null);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued poll and countdown messages, so no query or view update is triggered after
		// the activity is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// listHeight accumulates, so it must be zeroed before fitListViewHeight re-measures
			// the snack list.
			listHeight = 0;
			fitListViewHeight(goodsListView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the save control and the "go" button only save a screenshot of the current window.
		case R.id.order_pay_success_save:
		case R.id.order_paying_go:
			saveScreenshot();
			break;
		case R.id.orderbottom:
			// The breakdown needs a parsed reply; taps before the first successful query do
			// nothing.
			if (mOrderResult != null) {
				List<ExtraInfo> items = new ArrayList<ExtraInfo>();

				// Each seat area becomes a ticket row (extra "1"). If the area has a service fee,
				// its label is seat_price plus that fee; for example, 35 and 3 give 38.
				List<OrderSeats> seatList = mOrderResult.seats;
				for (int i = 0; i < seatList.size(); i++) {
					ExtraInfo item = new ExtraInfo();
					item.key = seatList.get(i).seat_name;
					item.value = seatList.get(i).seat_count;
					if (StringUtils.isNotEmpty(seatList.get(i).area_total_service_fee)) {
						item.label = "" + PriceFormatter.add(seatList.get(i).seat_price, seatList.get(i).area_total_service_fee);
					} else {
						item.label = seatList.get(i).seat_price;
					}
					item.extra = "1";// 电影票
					// Inserting at items.size() appends, so rows appear as seats, snacks, subsidy,
					// fee, then service fee.
					items.add(items.size(), item);
				}

				int count = goodsList.size();
				for (int i = 0; i < count; i++) {
					ExtraInfo item = new ExtraInfo();
					item.key = goodsList.get(i).goods_alias;
					item.value = goodsList.get(i).good_num;
					item.label = goodsList.get(i).price;
					item.extra = "2"; // 小吃
					items.add(items.size(), item);
				}

				// The subsidy row appears only when the formatted amount is non-empty and not "0";
				// the fee and service-fee rows follow the same rule.
				if (StringUtils.isNotEmpty(mOrderResult.coupon_total_subsidy) && !StringUtils.formatPrice(mOrderResult.coupon_total_subsidy).equals("0")) {
					ExtraInfo item = new ExtraInfo();
					item.extra = "3"; // 优惠补贴
					item.label = mOrderResult.coupon_total_subsidy;
					items.add(items.size(), item);
				}

				String fee = StringUtils.formatPrice(mOrderResult.total_fee);
				if (StringUtils.isNotEmpty(fee) && !fee.equals("0")) {
					ExtraInfo item = new ExtraInfo();
					item.extra = "4"; // 手续费
					item.label = fee;
					items.add(items.size(), item);
				}

				String servicefee = StringUtils.formatPrice(mOrderResult.total_service_fee);
				if (StringUtils.isNotEmpty(servicefee) && !servicefee.equals("0")) {
					ExtraInfo item = new ExtraInfo();
					item.extra = "5"; // 服务费
					item.label = servicefee;
					items.add(items.size(), item);
				}

				// The dialog shows the refund note only while that note is visible on this screen.
				if (returnTicketText.getVisibility() == View.VISIBLE) {
					new PriceDetailDialog(this, 1, items, mOrderResult.total_price, returnTicketText.getText().toString()).show();
				} else {
					new PriceDetailDialog(this, 1, items, mOrderResult.total_price, "").show();
				}
			}

			break;
		case R.id.order_pay_success_refresh:
			showLoading();
			// A manual refresh sets refreshType to 4. No poll tick acts on type 4, and
			// updateOrderStatus hides the spinner even for in-progress statuses.
			queryOrder(4);
			break;
		case R.id.order_pay_success_contact:
			Navigator.callPhone(this, LYAppContext.getInstance().cacheStore.getCinemaPhone());
			break;
		case R.id.order_paying_cancel:
			if (order == null) {
				return;
			}

			// Uses refund_settings from the last reply. updateRefundButtons shows this button only
			// after a reply has been parsed.
			DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), mOrderResult.refund_settings.dialog_message, 0, new DialogUtil.DialogListener() {
				@Override
				public void onNegative(int type) {
				}

				@Override
				public void onCancel(int id) {
				}

				@Override
				public void onPositive(int type) {
					showLoading();
					// Confirming sends the refund request; refundCallback handles the outcome and
					// keeps the spinner shown until then.
					CinemaApi.refundOrder(order.order_num, refundCallback);
				}
			});
			break;
		default:
			break;
		}
	}

	private boolean pendingRefresh = true;
	/**
	 * Time of the latest query start or poll tick, in milliseconds since the epoch.
	 */
	private long lastQueryTime;
	private boolean countingDown = false;

	/**
	 * Message codes that messageHandler handles: 1 updates the refresh-button countdown, 3 runs a
	 * poll tick.
	 */
	private static final int MESSAGE_COUNTING_DOWN = 1;

	private static final int MESSAGE_PENDING = 3;

	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_COUNTING_DOWN:
				// Remaining time is lastQueryTime minus now. For example, 5400 ms left shows
				// "(5)". At 999 ms or less, the plain label and button style come back and
				// countingDown is cleared.
				long time = lastQueryTime - System.currentTimeMillis();
				if (time <= 999) {
					refreshText.setText(getString(R.string.common_order_refresh));
					ColorUtil.applyButtonStyle(refreshText, 12);
					countingDown = false;
				} else {
					refreshText.setText(getString(R.string.common_order_refresh) + "(" + time / 1000 + ")");
					refreshText.setTextColor(ColorUtil.getColor(14));
				}
				break;
			case MESSAGE_PENDING:
				// Each poll tick records its own time and checks the status from the last parsed
				// reply. That status is treated as empty if there is no reply yet.
				long current = System.currentTimeMillis();
				Logger.e(TAG, refreshType + " value " + (current - lastQueryTime));
				lastQueryTime = current;

				String order_status = "";
				if (mOrderResult != null && StringUtils.isNotEmpty(mOrderResult.order_status)) {
					order_status = mOrderResult.order_status;
				}
				// Polling stops once the last reply parsed and its status is neither issuing (3)
				// nor refunding (8). Otherwise it keeps going: at about 2 s the second query
				// starts, and 3 s later the third query starts with no further tick.
				if (refreshType == 1) {
					if (queryState == 1 && !order_status.equals("3") && !order_status.equals("8")) {
						hideLoading();
						return;
					} else {
						// The next tick is queued before the query, and queryOrder(2) sets
						// refreshType to 2, so that tick takes the branch below.
						messageHandler.sendEmptyMessageDelayed(MESSAGE_PENDING, 3000);
						queryOrder(2);
					}
				} else if (refreshType == 2) {
					if (queryState == 1 && !order_status.equals("3") && !order_status.equals("8")) {
						hideLoading();
						return;
					} else {
						// Third and last automatic query. Type 3 lets updateOrderStatus hide the
						// spinner even if the order is still in progress.
						queryOrder(3);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Kind of the most recent query, as the inline list says. It is set by queryOrder and read by
	 * the poll ticks and by updateOrderStatus.
	 */
	private int refreshType = -1;// 1-首次查询 2-第二次自动查询 3-第三次自动查询 4-手动刷新

	private OrderResult mOrderResult;
	/**
	 * 1 after a reply parsed and displayed without error, 0 if handling it threw, and -1 if the
	 * server reported failure.
	 */
	private int queryState;

	private HttpClient.ResponseListener orderCallback = new HttpClient.ResponseListener() {
		@Override
		public void onResponse(String url, ApiResponse response) {
			if (response.isSuccess()) {
				try {

					// A successful reply clears any error page left by an earlier failure.
					hideErrorPage(null);

					mOrderResult = JsonUtils.fromJson(response.data, OrderResult.class);

					// The share button shows only when sharing is enabled app-wide and the reply
					// carries share data. That data is stored on order, which the share dialog
					// receives.
					if (LYAppContext.getInstance().shareEnabled) {
						// 支付成功分享
						if (mOrderResult != null && mOrderResult.share != null) {
							titleBar.showShareButton();
							order.share = mOrderResult.share;
						} else {
							titleBar.hideShareButton();
						}
					} else {
						titleBar.hideShareButton(); // 不能出现Toolbar分享按钮
					}
					// Marked parsed before the views are filled. Any exception below resets it to
					// 0, which keeps polling alive on the next tick.
					queryState = 1;
					Logger.e("mOrderResult", "" + response.data);

					phoneText.setText("取票手机号：" + mOrderResult.mobile);
					TextStyleUtil.setPriceText(totalPriceText, StringUtils.formatPrice(mOrderResult.total_price));
					feeText.setText("*含手续费" + StringUtils.formatPrice(mOrderResult.total_fee) + "元");

					// The ticket number and QR code show only when show_serial_number is "1" and
					// both serial parts are non-empty. The number shown is the two parts joined.
					if (StringUtils.isNotEmpty(mOrderResult.show_serial_number) && mOrderResult.show_serial_number.equals("1")) {
						if ((mOrderResult.serial_number_1 == null || mOrderResult.serial_number_2 == null)
								|| (mOrderResult.serial_number_1.length() == 0 || mOrderResult.serial_number_2.length() == 0)) {
							ticketNumberText.setVisibility(View.GONE);
							qrCodeImage.setVisibility(View.GONE);
						} else {
							ticketNumberText.setVisibility(View.VISIBLE);
							qrCodeImage.setVisibility(View.VISIBLE);
							ticketNumberText.setText(getString(R.string.order_detail_ticket_number) + mOrderResult.serial_number_1 + mOrderResult.serial_number_2);
							LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) orderInfoLayout.getLayoutParams();
							// Grows the order-info block to three times the order-number row
							// height to fit the code and QR image.
							linearParams.height = orderNumText.getHeight() * 3;
							orderInfoLayout.setLayoutParams(linearParams);
							if (StringUtils.isNotEmpty(mOrderResult.qrcode)) {
								// createQrBitmap can throw WriterException. The catch below treats
								// that as a failed reply for this round.
								Bitmap bitmap = createQrBitmap(mOrderResult.qrcode);
								qrCodeImage.setImageBitmap(bitmap);
							}
						}
					} else {
						ticketNumberText.setVisibility(View.GONE);
						qrCodeImage.setVisibility(View.GONE);
					}

					// A goods count of "0" hides the whole snack section and the price split.
					if (mOrderResult.total_goods_num.equals("0")) {
						goodsLayout.setVisibility(View.GONE);
						goodsImage.setVisibility(View.GONE);
						priceDetailLayout.setVisibility(View.GONE);
					} else {
						goodsTipText.setVisibility(View.VISIBLE);
						goodsTipText.setText(getString(R.string.maipin_tishi_msg) + mOrderResult.cinema_goods_name);
						goodsNameText.setText(mOrderResult.cinema_goods_name);
						goodsNumText.setText("(" + mOrderResult.total_goods_num + "份)");
						ticketPriceText.setText("电影票¥" + StringUtils.formatPrice(mOrderResult.ticket_amount));
						goodsPriceText.setText("+小吃¥" + StringUtils.formatPrice(mOrderResult.goods_amount));
						goodsList = mOrderResult.goods_data;
						List<MyMaipinInfo> goodsTempList = new ArrayList<MyMaipinInfo>();
						// With more than one snack, the adapter gets a one-item list for the
						// collapsed view alongside the full list; with one or none, both are the
						// same list.
						if (goodsList.size() > 1) {
							goodsTempList.add(goodsList.get(0));
						} else {
							goodsTempList = goodsList;
						}
						// The adapter is built and sized only on the first reply with goods. Later
						// replies replace goodsList but leave the adapter as created.
						if (goodsAdapter == null) {
							goodsAdapter = new GoodsListAdapter(OrderPaySuccessActivity.this, goodsTempList, goodsList);
							goodsListView.setAdapter(goodsAdapter);
							fitListViewHeight(goodsListView);
						}
					}
					updateOrderStatus();
				} catch (Exception e) {
					hideLoading();
					e.printStackTrace();
					queryState = 0;
					returnTicketText.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				}
			} else {
				// A server failure hides refund controls and shows the error via
				// handleRequestError. queryState -1 keeps later poll ticks querying.
				hideLoading();
				returnTicketText.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				queryState = -1;
				handleRequestError(response);
			}
		}
	};

	/**
	 * Records the query kind before the request, so the reply and poll ticks see which round it
	 * was.
	 */
	private void queryOrder(int type) {
		refreshType = type;
		// Always asks for ticket details of this order. The reply arrives in orderCallback.
		CinemaApi.getOrderDetail(order.order_num, "ticket", order.order_type, orderCallback);
	}

	/**
	 * Maps the numeric status to icon, buttons and message: 1 issued, 2 or 4 purchase failed, 3
	 * issuing, 7 refunded, 8 refunding, 9 refund failed. Any other value only updates the refund
	 * controls.
	 */
	private void updateOrderStatus() {
		order.order_status = mOrderResult.order_status;
		int orderStatus = PriceFormatter.toInt(mOrderResult.order_status);
		switch (orderStatus) {
		case 1:// 购票成功
			hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
			// On success the ticket codes are copied onto order, so screens and dialogs given this
			// order see them.
			order.show_serial_number = mOrderResult.show_serial_number;
			order.serial_number_1 = mOrderResult.serial_number_1;
			order.serial_number_2 = mOrderResult.serial_number_2;
			order.qrcode = mOrderResult.qrcode;
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_goupiaochenggong);
			updateRefundButtons();
			break;
		case 2:// 购票失败
		// Status 4 gets the same failure display as 2, but only 2 pops the warning dialog.
		case 4:
			hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_goupiaoshibai);
			if (orderStatus == 2) {
				showBuyFailureWarning();
			}
			updateRefundButtons();
			break;
		case 3:// 出票中
			// While issuing, the spinner stays through the automatic rounds 1 and 2 and is hidden
			// only for the last automatic query or a manual refresh.
			if (refreshType == 3 || refreshType == 4)
				hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			refreshText.setVisibility(View.VISIBLE);
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_chupiaozhong);
			showRefundMessage();
			break;
		case 7:// 退票成功
			hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
			order.show_serial_number = mOrderResult.show_serial_number;
			order.serial_number_1 = mOrderResult.serial_number_1;
			order.serial_number_2 = mOrderResult.serial_number_2;
			order.qrcode = mOrderResult.qrcode;
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaochenggong);
			// REFUNDSUCCESS is posted only when this screen sent the refund request, not when the
			// order was already refunded on entry.
			if (refunding) {
				sendEvent("REFUNDSUCCESS", 0, null);
			}
			updateRefundButtons();
			break;
		case 8: // 退票中
			if (refreshType == 3 || refreshType == 4)
				hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			refreshText.setVisibility(View.VISIBLE);
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaozhong);
			showRefundMessage();
			break;
		case 9:// 退票失败
			hideLoading();
			order.status_result_msg = mOrderResult.msg;
			payingGoText.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			orderStatusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaoshibai);
			updateRefundButtons();
			break;
		// Unrecognised statuses keep the current icon and spinner and refresh only the refund
		// controls.
		default:
			updateRefundButtons();
			break;
		}
	}

	/**
	 * Shows the server's message as the refund note only if it is non-empty; otherwise the note's
	 * current visibility is kept.
	 */
	private void showRefundMessage() {
		if (StringUtils.isNotEmpty(mOrderResult.message)) {
			returnTicketText.setVisibility(View.VISIBLE);
			returnTicketText.setText(mOrderResult.message);
		}
	}

	/**
	 * Set once a refund request from this screen succeeds. It gates the REFUNDSUCCESS and
	 * REFUNDPROCESSING events.
	 */
	private boolean refunding = false;

	/**
	 * With refund "1", the note always shows the message and the cancel button follows
	 * order_can_refund. Otherwise both are hidden and the message is shown again only if
	 * non-empty.
	 */
	private void updateRefundButtons() {
		if (StringUtils.isNotEmpty(mOrderResult.refund_settings.refund) && mOrderResult.refund_settings.refund.equals("1")) {
			// 支持退票
			returnTicketText.setText(mOrderResult.message);
			returnTicketText.setVisibility(View.VISIBLE);
			if (mOrderResult.refund_settings.order_can_refund.equals("1")) {
				// 退票按钮
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		} else {
			returnTicketText.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			showRefundMessage();
		}
	}

	private void showBuyFailureWarning() {
		// Uses the server's warning text, or the bundled default when it is empty.
		String msg = mOrderResult.warning;
		if (StringUtils.isEmpty(msg)) {
			msg = getString(R.string.order_ticket_buy_failure_warning);
		}
		DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), msg, getString(R.string.common_ok), 0, new DialogUtil.DialogListener() {
			@Override
			public void onPositive(int type) {
			}

			@Override
			public void onNegative(int type) {
			}

			@Override
			public void onCancel(int id) {
			}
		});
	}

	private HttpClient.ResponseListener refundCallback = new HttpClient.ResponseListener() {
		@Override
		public void onResponse(String url, ApiResponse result) {
			Logger.e(TAG, " result " + result);
			// Only a reply for the refund endpoint is handled; replies for any other url are
			// ignored.
			if (url.equals("http://api.cinema.example/order/refund")) {
				if (result.isSuccess()) {
					refunding = true;
					// 退票成功 查询退票状态
					queryOrder(1);
					// After a successful refund request, the first query runs at once and polling
					// restarts 2 s later, exactly as on entry.
					messageHandler.sendEmptyMessageDelayed(MESSAGE_PENDING, 2000);
				} else {
					hideLoading();
					ToastUtil.show(OrderPaySuccessActivity.this, result.message);
				}
			}
		}
	};

	private void saveScreenshot() {
		// Builds the file name from movie, date, time and seats, replacing spaces, colons and
		// commas with "_". For example, "Up", "Fri", "19:30", "A1,A2" give "UpFri_19_30A1_A2.png".
		if (order != null) {
			// 保存图片
			String name = (order.movie_name + order.start_date + "_" + order.start_time + order.seat_info + ".png").replaceAll(" ", "_").replaceAll(":", "_").replaceAll(",",
					"_");

			saveBitmap(name, captureScreen());
		}
	}

	/**
	 * 截圖（获取当前屏幕截屏）
	 */
	private Bitmap captureScreen() {
		// Captures the decor view, so the image includes everything drawn in the window.
		View decorView = this.getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		return decorView.getDrawingCache();
	}

	/**
	 * 保存截屏到SD卡
	 */
	protected void saveBitmap(String fileName, Bitmap bitmap) {
		Logger.d("saveBitmap","保存图片");
		// A null capture writes nothing and shows no toast.
		if (bitmap != null) {
			String appName = this.getResources().getString(R.string.app_name);
			// The target is "<save directory><app name>/", created if missing. An existing file
			// with the same name is deleted first, so a repeat save replaces it.
			final String dirPath = getSaveDirectory() + appName + "/";
			File appPath = new File(dirPath);
			if (!appPath.exists()) {
				appPath.mkdirs();
			}
			File imageFilePath = new File(dirPath, fileName);
			if (imageFilePath.exists()) {
				imageFilePath.delete();

			}
			// PNG is lossless, so the quality value 90 has no effect. The stream is closed by
			// try-with-resources even when writing fails.
			try (FileOutputStream out = new FileOutputStream(imageFilePath)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				Logger.d("saveBitmap","已经保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// The success toast and media scan run only once the image is written.
			ToastUtil.show(this, getString(R.string.save_image_succeed));
			// 扫描相册，使保存的图片可以立即被看到
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			String imagePath = dirPath + fileName;
			Uri uri = Uri.fromFile(new File(imagePath));
			intent.setData(uri);
			sendBroadcast(intent);
		}

	}

	/**
	 * True only when shared external storage is mounted read-write.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSaveDirectory() {
		// Uses the external storage root when mounted, otherwise the system data directory plus
		// "/data/". Both results end in "/".
		return (isExternalStorageMounted()) ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" : Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * Encodes input as a 100×100 QR code with the lowest error correction and no quiet zone.
	 */
	public Bitmap createQrBitmap(String input) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(1);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
		hints.put(EncodeHintType.MARGIN, 0);
		int qrcode_size = 100; // 定义二维码大小
		// 创建BitMatrix
		BitMatrix result = new MultiFormatWriter().encode(input, BarcodeFormat.QR_CODE, qrcode_size, qrcode_size, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		// The pixel array starts at 0, which is fully transparent in ARGB. So only dark modules
		// are painted black, and the rest of the image is see-through.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (result.get(x, y))
					pixels[y * width + x] = Color.BLACK;
			}
		}

		// ARGB_4444 keeps transparency at two bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Sizes a ListView to show every row without scrolling. It measures each row unconstrained,
	 * adds the heights to listHeight, then adds one divider between each pair of rows. For
	 * example, 3 rows of 40 px with 2 px dividers give 120 + 4 = 124.
	 */
	public static void fitListViewHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		// A list with no adapter is left unchanged.
		if (listAdapter == null)
			return;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listitem = listAdapter.getView(i, null, listView);
			listitem.measure(0, 0);
			listHeight += listitem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = listHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
	}

	public void handleRequestError(ApiResponse response) {

		// The switch is on the constant 2, so failures always go to the error page over the
		// content view, with the server message when present.
		switch (2) {
		case 1:
			if (response != null && !TextUtils.isEmpty(response.message)) {
				ToastUtil.show(this, response.message);
			}
			break;
		case 2:
			String msg = response != null && !TextUtils.isEmpty(response.message) ? response.message : null;
			showErrorPage(msg, getContentView());
			break;
		}

		// 验证登录错误
		if (response.code == 205 && !TextUtils.isEmpty(LYAppContext.getInstance().appInfo.getToken())) {
			// Code 205 with a stored token opens a dialog that cannot be dismissed. Confirming
			// opens login, broadcasts USER_LOG_OUT, clears user data and closes this screen.
			DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip), getString(R.string.common_ok), 0, new DialogUtil.DialogListener() {
				@Override
				public void onNegative(int type) {
				}
				@Override
				public void onCancel(int id) {
				}
				@Override
				public void onPositive(int type) {
					Navigator.openLogin(OrderPaySuccessActivity.this, false, "6");
					LYAppContext.getInstance().getBroadcaster().post("USER_LOG_OUT", 0, null);
					// 退出登录
					LYAppContext.getInstance().clearUserData();
					finish();
				}
			}).setCancelable(false);
		}
	}

	/**
	 * Copies the amounts, times and card-pay flag from createdOrder onto order. It sets
	 * allow_member to "1" and is_member_only to "0", keeps only the first bound card if there is
	 * one, then opens the payment screen with that order.
	 */
	private void applyCreatedOrder() {
		order.order_num = createdOrder.order_num;
		order.total_fee = createdOrder.total_fee;
		order.order_money = createdOrder.total_price;
		order.order_fee = createdOrder.total_fee;
		order.ticket_price = createdOrder.ticket_price;
		order.total_fee = createdOrder.total_fee;
		order.goods_price = createdOrder.goods_price;
		order.total_money = createdOrder.total_price;
		order.market_total_price = createdOrder.market_total_price;
		order.market_ticket_price = createdOrder.market_ticket_price;
		order.market_goods_price = createdOrder.market_goods_price;
		order.discount_ticket_price = createdOrder.discount_ticket_price;
		order.allow_member = "1";
		order.is_member_only = "0";
		order.server_time = createdOrder.server_time;
		order.order_create_time = createdOrder.order_create_time;
		order.is_app_cardPay_verify = createdOrder.is_app_cardPay_verify;
		if (createdOrder.bind_cards != null && createdOrder.bind_cards.size() > 0) {
			order.bind_cards = createdOrder.bind_cards.get(0);
		}

		// Navigation comes last, so the payment screen gets the order with all of the fields above
		// set.
		Navigator.toPayment(this, order, null, "1");
	}
}
