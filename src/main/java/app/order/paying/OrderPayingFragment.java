/*
 * Shows the single unpaid order that the hosting OrderListActivity holds, and lets the user go on
 * to pay it. refreshOrderInfo copies that order into the labels, or shows an error page when there
 * is no order. Tapping the order block asks the server for the unfinished order again. The reply
 * is merged into the same order object, and the payment screen opens only if the seat lock has
 * time left. The order field is shared by the display, the click handler and both response
 * listeners. A "SHOWERRORPAGE" broadcast or a successful cancel clears it and tells the activity.
 */
package app.order.paying;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import common.Logger;
import common.PriceFormatter;
import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient.ResponseListener;
import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.ToastUtils;

/**
 * Every path that reaches the activity casts getActivity() to OrderListActivity, so this fragment
 * must only be hosted there.
 */
public class OrderPayingFragment extends BaseFragment implements OnClickListener {
	private View pageContent;
	private ViewGroup contentContainer;
	private View errorPage;

	/**
	 * Set from the activity on each refresh and nulled once the order is cleared; onClick uses it
	 * without a null check.
	 */
	private Order order;
	/**
	 * Latest server reply for the unfinished order, parsed just before applyOrderCreate reads it.
	 */
	private OrderCreate orderCreate;

	private LinearLayout payingLayout;
	private ImageView moviePoster;
	private TextView movieName;
	private TextView cinemaName;// 影院名称
	private TextView hallName;// 厅名称
	private TextView startTime;// 开场时间
	private TextView seatInfo;// 选座信息
	private TextView ticketCount;// 选票数目
	private TextView totalPrice;// 订单总价
	private TextView goodsInfo;// 赠品

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_order_paying;
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container,
			View root) {
		// The root is kept so showErrorPage can later add its error view beside the normal
		// content.
		contentContainer = (ViewGroup) root;
		pageContent = root.findViewById(R.id.order_paying_content_page);
		payingLayout = (LinearLayout)root.findViewById(R.id.mypayinglayout);
		payingLayout.setOnClickListener(this);
		moviePoster = (ImageView) root.findViewById(R.id.movie_bg);
		movieName = (TextView) root.findViewById(R.id.movie_name);
		cinemaName = (TextView) root.findViewById(R.id.cinema_name);
		hallName = (TextView) root.findViewById(R.id.hall_name);
		startTime = (TextView) root.findViewById(R.id.starttime);
		seatInfo = (TextView) root.findViewById(R.id.mseat);
		ticketCount = (TextView) root.findViewById(R.id.mymovie);
		totalPrice = (TextView) root.findViewById(R.id.order_zongjia);
		goodsInfo = (TextView) root.findViewById(R.id.mygoods);

		TextView orderStatus = (TextView) root.findViewById(R.id.tv_order_status);
		ColorUtil.applyColor(orderStatus, 12);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void setupNavBar(NavBarLayout navBar) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		refreshOrderInfo();
	}

	/**
	 * Public so the host can call it again when its paying order changes; it rebuilds every label
	 * from the current order.
	 */
	public void refreshOrderInfo() {
		order = ((OrderListActivity) getActivity()).getPayingOrder();
		if (order != null) {
			pageContent.setVisibility(View.VISIBLE);
			// The error page is created lazily, so it may not exist yet on the first refresh.
			if (errorPage != null)
				errorPage.setVisibility(View.GONE);
			// 选座信息样式处理
			String strSeatInfo = "";
			// Seat tokens are comma separated. For example, "A1,A2" becomes "A1   A2   ", with a
			// trailing gap, and the ticket count shows 2.
			String[] seatinfo = order.seat_info.split(",");
			for (int i = 0; i < seatinfo.length; i++) {
				strSeatInfo += seatinfo[i] + "   ";
			}
			ImageLoader2.loadImage(order.movie_img_url, moviePoster,
					R.drawable.home_poster_image);
			movieName.setText(order.movie_name);
			cinemaName.setText(order.cinema_name);
			hallName.setText(order.hall_name);
			startTime.setText(order.start_date + " " + order.start_time);
			seatInfo.setText(strSeatInfo);
			// The ticket count is the number of comma-split seat tokens, not a separate server
			// field.
			ticketCount.setText("" + seatinfo.length + "张");
			totalPrice.setText("¥" + PriceFormatter.format(order.order_money));

			Logger.e("total_goods_num", order.total_goods_num);
			// The goods line is hidden only when the count string is exactly "0". Any other value,
			// such as "2", shows the goods name followed by the count.
			if (order.total_goods_num.equals("0")) {
				goodsInfo.setVisibility(View.GONE);
			} else {
				goodsInfo.setVisibility(View.VISIBLE);
				goodsInfo.setText("(" + order.cinema_goods_name
						+ order.total_goods_num + "份)");
			}
		} else {
			// A missing order replaces the page with the error view rather than leaving stale
			// labels.
			showErrorPage(getActivity().getString(R.string.has_no_order_to_pay));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mypayinglayout:
			// 重新获取订单创建时间
			order.show_id = order.play_id;
			showLoading();
			// The loading indicator is dismissed in unfinishedOrderListener, which also handles
			// the reply for this request.
			CinemaApi.getUnfinishedOrder(order.order_num,unfinishedOrderListener);
			break;

		}
	}
	@Override
	protected void registerActions(IntentFilter filter) {
		super.registerActions(filter);
		// Adds the custom action to the base fragment's filter, so the broadcast reaches
		// onBroadcastReceived below.
		filter.addAction("SHOWERRORPAGE");
	}

	@Override
	public void onBroadcastReceived(String action, int resultCode, Bundle data) {
		if (action.equals("SHOWERRORPAGE")) {
			showErrorPage(getActivity().getString(R.string.has_no_order_to_pay));
			// The order is cleared after the error page is shown, so a later click cannot act on
			// the old order without a refresh.
			order = null;
			((OrderListActivity) getActivity()).onPayingOrderCleared();
		} else {
			super.onBroadcastReceived(action, resultCode, data);
		}
	}

	/**
	 * Overwrites the cached order's number, prices, fees, timing and card data with the server
	 * reply. It then decides between a timeout toast and the payment screen. Both money fields
	 * take total_price, and both fee fields take total_fee.
	 */
	private void applyOrderCreate() {
		order.order_num = orderCreate.order_num;
		order.total_money = orderCreate.total_price;
		order.total_fee = orderCreate.total_fee;
		order.order_money = orderCreate.total_price;
		order.order_fee = orderCreate.total_fee;
		order.goods_price = orderCreate.goods_price;
		order.ticket_price = orderCreate.ticket_price;
		order.allow_member = "1";
		order.is_member_only = "0";

		order.server_time = orderCreate.server_time;
		order.order_create_time = orderCreate.order_create_time;
		order.is_app_cardPay_verify = orderCreate.is_app_cardPay_verify;
		// Only the first bound card is kept, and an empty or null list leaves the previous value
		// in place.
		if (orderCreate.bind_cards != null && orderCreate.bind_cards.size() > 0) {
			order.bind_cards = orderCreate.bind_cards.get(0);
		}
		order.lock_ttl = orderCreate.lock_ttl; // 订单锁定时间
		// lock_ttl is parsed as a number of remaining lock time. For example, "0" or "-5" gives
		// the timeout toast, while "120" opens payment with the refreshed order.
		if (Long.valueOf(order.lock_ttl) <= 0) {
			ToastUtils.show("订单已超时,请重新下单");
		} else {
			Navigator.openPayment(getActivity(), null, order, null, true);
		}

	}
	
	 /**
	  * Loading is dismissed before the path check, so the spinner closes whatever the reply.
	  */
	 private ResponseListener unfinishedOrderListener = new ResponseListener(){

	        @Override
	        public void onResponse(String path, ApiResponse response) {
	            dismissLoading();
	            // Only the unfinished-order path is handled; replies for any other path are
	            // ignored.
	            if (path.equals("http://api.cinema.example/order/unfinished-order")) {
	            	Logger.e("UNFINISHED_ORDER", " data = "+response.data);
	                if (response.isSuccess()) {
	                	 orderCreate = JsonUtils.fromJson(response.data, OrderCreate.class);
	                     applyOrderCreate();
	                } else {
	                    // A failed reply shows the server message as a toast only when it has one;
	                    // otherwise the failure is silent.
	                    if (response != null && !TextUtils.isEmpty(response.message)) {
	                        ToastUtils.show(response.message);
	                    }
	                }
	            }
	        }
	    };
	    
	    /**
	     * Handles both the cancel path and the unfinished-order path. Errors are passed to the
	     * host activity's handler instead of being shown as a toast.
	     */
	    private ResponseListener cancelOrderListener = new ResponseListener() {
	        
	        @Override
	        public void onResponse(String path, ApiResponse response) {
	            dismissLoading();
	            if (path.equals("http://api.cinema.example/order/cancel-my-order")) {
	                if (response.isSuccess()) {
	                    // A successful cancel leaves nothing to pay, so it follows the same
	                    // clearing steps as the broadcast.
	                    showErrorPage(getActivity().getString(R.string.has_no_order_to_pay));
	                    order = null;
	                    ((OrderListActivity) getActivity()).onPayingOrderCleared();
	                } else {
	                    ((BaseActivity) getActivity()).handleResponseError(1, path, response);
	                }
	            } else if (path.equals("http://api.cinema.example/order/unfinished-order")) {
	                if (response.isSuccess()) {
	                	orderCreate = JsonUtils.fromJson(response.data, OrderCreate.class);
	                    applyOrderCreate();
	                } else {
	                    ((BaseActivity) getActivity()).handleResponseError(1, path, response);
	                }
	            }
	        }
	    };
	
	
	/********************************** 异常页面添加 ************************************/
	@Override
	public void showErrorPage(String msg) {
		// The error view is inflated and attached once, then reused on later calls with only its
		// text and visibility updated.
		if (errorPage == null) {
			errorPage = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_error_page, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentContainer.addView(errorPage, params);
		}
		pageContent.setVisibility(View.GONE);

		TextView tvWarning = (TextView) errorPage
				.findViewById(R.id.error_page_warning);
		tvWarning.setTextColor(Color.parseColor("#8b8b8b"));
		// An empty message hides the warning text, but the image and the tap-to-reload behaviour
		// stay.
		if (TextUtils.isEmpty(msg)) {
			tvWarning.setVisibility(View.GONE);
		} else {
			tvWarning.setText(msg);
		}

		// One listener is shared by the page, the text and the image, so a tap anywhere asks the
		// activity to reload its orders.
		OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OrderListActivity) getActivity()).reloadOrders(null);
            }
        };
        errorPage.setOnClickListener(clickListener);
        tvWarning.setOnClickListener(clickListener);

		ImageView imgView = (ImageView) errorPage
				.findViewById(R.id.error_page_image);
		imgView.setImageResource(R.drawable.dingdan);
		imgView.setOnClickListener(clickListener);
		// Made visible explicitly because an earlier refresh may have hidden the reused view.
		errorPage.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void releaseResources() {

	}
}
