/*
 * Runs a bottom sheet on the order-confirm screen where the user either picks a member card or
 * types and toggles coupons, and each choice re-prices the order through CinemaApi.calculatePrice.
 * show() opens one of two modes: card mode rebuilds a stack of card views once the slide-in
 * animation ends, and coupon mode shows the coupon list with the last coupon-priced totals.
 * Card-priced replies reach discountListener, which stores the price fields, mirrors them into
 * order, and calls updateCardState and setCardStatus to set the integer cardStatus and the confirm
 * button label. Coupon-priced replies reach discountCountListener, which either appends newly
 * typed codes or flips one coupon. The confirm click reads cardStatus to decide whether to just
 * hide, hand the card pricing to the activity through submitPayment, or fall back to the
 * activity's non-member result.
 */
package app.order.payment;

import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.entity.ReturnTicket;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderSeats;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import analytics.Analytics;
import app.cinema.CardItemView;
import cinema.CouponAdapter;
import common.DisplayUtil;
import common.Logger;
import common.PriceFormatter;
import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for every control wired in initViews, and onClick
 * dispatches on the view id.
 */
public class PayBottomDialog implements View.OnClickListener {
	private OrderConfirmActivity activity;
	private RelativeLayout parentLayout;
	/**
	 * Gets its totals, fees, goods price and ticket prices copied in by discountListener after
	 * each successful card-priced reply.
	 */
	public Order order;
	/**
	 * bottom layout
	 */
	private ImageView dialogBackground;
	private ImageView remindIcon;
	private TextView couponAddButton;
	private LinearLayout couponLayout;
	private TextView rechargeButton;
	private View hasBindLayout;
	private LinearLayout priceLayout;
	private ImageView addCardButton;
	private ImageView noCardAddImage;
	private LinearLayout rechargeDialogLayout;  //放弃与充值按钮对话框布局
	private LinearLayout rechargeLayout;
	private RelativeLayout cardAndCouponLayout;	
	private TextView confirmButton;
	public RelativeLayout cardContainer;
	/**
	 * Tells discountCountListener what a reply belongs to. The add button sets it to true, so the
	 * typed codes are appended. selectCoupon sets it to false, so the coupon at couponPosition is
	 * flipped.
	 */
	public boolean isCouponAdding;
	private LinearLayout cardLayout;
	private FrameLayout defaultLayout;
	/**
	 * Kept as a string and compared with "0" in updatePriceViews to decide whether a service-fee
	 * segment is shown and subtracted from the ticket line; a card-priced reply overwrites it.
	 */
	private String totalServiceFee="0";  //总服务费
	private String seatInfo;
	/**
	 * Raw text from the coupon input, held until the add request succeeds; it is then split on
	 * commas into one coupon per code.
	 */
	private String pendingCouponCode;
	private String cardBalance; 
	// 会员账户余额
	private String rechargeMoney;  //充值金额
	private String rechargeEnabled; // 0-不可充值，1-可以充值
	public String canBuyWithOnlinePay;// 特殊类型的充值卡， 1-支持直接购买，0-不能直接购买必须充值
	private String cardPayVerify;
	/**
	 * Default "0" until a card-priced reply arrives; submitPayment passes promoId and subsidyType
	 * on to the activity's setCalculateResult.
	 */
	private String promoId = "0";
	private String subsidyType = "0";
	private String couponPromoId = "0";
	private TextView ticketPriceText;//电影票价
	private TextView ticketOriginalPriceText;
	private TextView ticketServiceFeeText;
	private TextView allPriceText;
	private String totalPrice;
	private String goodsPrice; //卖品价格
	private String ticketPriceAndCouponSubsidy;// 电影票(优惠价格 优惠券)
	private String handleFee;
	public List<Coupon> coupons;
	private List<OrderSeats> seats;
	private ReturnTicket refundSettings;
	/**
	 * "0" makes updateCardState choose status 2 and makes the recharge click do nothing; any other
	 * value lets the card be used and recharged.
	 */
	private String showCanUse = "0";
	private String discountMoneyCoupon;//优惠券的总价
	private TextView selectCardCouponLabel;
	/**
	 * Normalized in place by formatPrice in updatePriceViews before it is compared with "0".
	 */
	private String couponTotalSubsidy="0";//多张优惠券的优惠价格
	private String memberPromoWarning;
	
	private String tag = "PayBottomDialog";
	private CouponAdapter couponAdapter = null;
	private EditText couponInput;
	/**
	 * The coupons treated as already applied; a tap on the dim background in coupon mode resets
	 * each coupon's isSelected to match this list by quanNum.
	 */
	public List<Coupon> selectedCoupons = new ArrayList<Coupon>();
	private List<MemberCard> memberCards = new ArrayList<MemberCard>();  //会员卡集合
	/**
	 * Values 1 to 6 are set only through setCardStatus; at -1 the confirm click falls into the
	 * last branch and just hides.
	 */
	public int cardStatus = -1; // 当前的支付方式
	public MemberCard defaultCard;  //默认或者刚选中的卡
	/**
	 * Non-null from the start and replaced by the tapped card in the card click listener;
	 * submitPayment, updateBalanceState and status 6 all read it.
	 */
	public MemberCard selectedCard = new MemberCard();
	/**
	 * Holds 400dp in pixels, the vertical space addVipCardViews spreads the stacked cards over.
	 */
	private int screenHeight;
	/**
	 * Every card's collapse animation fires its own end callback; this flag lets only the first
	 * one call setDefaultCard for each tap.
	 */
	private boolean cardAnimDone = false;
	/**
	 * Flipped by each card tap and each tap on the collapsed default card; hide resets it to true
	 * when the sheet was not in coupon mode.
	 */
	public boolean cardExpanded = true;
	private int cardSpacing = 180;
	/**
	 * Card height is multiplied by this to get the widest gap between stacked cards, e.g. a 300 px
	 * card gives about 101 px.
	 */
	private float cardRatio = 0.337f;
	private int expandedIndex = 0;
	/**
	 * Length in milliseconds of each card's translate animation in animateCardsOut.
	 */
	private int animDuration = 200;	
	private ScrollView cardScrollView;
	private String couponGoodsPrice; //卖品的真实优惠价格
    private ListView couponListView;
	public CardItemView selectedCardView = null;
	private LinearLayout passwordLayout;
	private String couponTicketPrice;   //电影票的真实优惠价格
	private String couponHandleFee;     //手续费的真实优惠价格

	private boolean skipCardRefresh = true;
	/**
	 * Chooses between the use-coupon label and "放弃使用" when coupon mode opens; refreshConfirmButton
	 * and the background tap recompute it.
	 */
	boolean anyCouponSelected = true;
	//获取会员卡折扣返回
	private HttpClient.ResponseListener discountListener = new HttpClient.ResponseListener() {
		// Handles the reply to the card-priced request sent from checkCardStatus. The request
		// carries the selected card id and no coupon codes. The reply holds the card's price,
		// balance, recharge and payment-mode flags.
		@Override
		public void onResult(String tag, ApiResponse result) {
			activity.hideLoading();
			Logger.log("onHttpResult", "mHttpListenerGetDiscount  result = " + result);
			if (result.isSuccess()) {
				// The fields sit in a nested "price" object, so it is pulled out as a string first
				// and each value is read from that string.
				String price = JsonUtils.getField(result.data, "price");
				String warning = JsonUtils.getField(result.data, "warning");
				if (StringUtils.isNotEmpty(warning)) {
					showToast(warning);
				}
				String seatsJson = JsonUtils.getField(price, "seats");
				String refund_settings = JsonUtils.getField(price, "refund_settings");
				cardBalance = JsonUtils.getField(price, "card_balance");
				rechargeMoney = JsonUtils.getField(price, "recharge_money");
				memberPromoWarning   = JsonUtils.getField(price, "member_promo_warning");
				rechargeEnabled = JsonUtils.getField(price, "recharge");
				showCanUse = JsonUtils.getField(price, "show_can_use");
				cardPayVerify = JsonUtils.getField(price, "card_pay_verify");
				canBuyWithOnlinePay = JsonUtils.getField(price, "can_buy_with_online_pay");
				promoId = JsonUtils.getField(price, "promo_id");
				subsidyType = JsonUtils.getField(price, "subsidy_type");
				totalPrice = JsonUtils.getField(price, "total_price"); // 总价
				goodsPrice = JsonUtils.getField(price, "goods_price"); // 卖品的价格
				ticketPriceAndCouponSubsidy = JsonUtils.getField(price, "ticket_price_and_coupon_subsidy");
				handleFee = JsonUtils.getField(price, "handle_fee");
				totalServiceFee = JsonUtils.getField(price, "total_service_fee");
				couponTotalSubsidy = JsonUtils.getField(price, "coupon_total_subsidy");

				// A TypeToken is needed because the seats JSON is a generic list that a plain
				// class literal cannot describe.
				seats = JsonUtils.fromJson(seatsJson, new TypeToken<List<OrderSeats>>() {
				}.getType());
				refundSettings = JsonUtils.fromJson(refund_settings, ReturnTicket.class);
				// Total, order and money totals all take the same total_price value, and both fee
				// fields take handle_fee, so the order mirrors the card-priced result.
				order.total_price = totalPrice;
				order.total_money = totalPrice;
				order.order_money = totalPrice;
				order.order_fee = handleFee;
				order.total_fee = handleFee;
				order.goods_price = goodsPrice;
				order.ticket_price = ticketPriceAndCouponSubsidy;
				order.discount_ticket_price = ticketPriceAndCouponSubsidy;
				// Runs before the price views are refreshed, so the button state reflects the
				// newly read showCanUse, canBuyWithOnlinePay and rechargeEnabled.
				updateCardState();  //刷新支付方式
				updatePriceViews(totalPrice, ticketPriceAndCouponSubsidy, goodsPrice,handleFee,true);

				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				
				if (StringUtils.isNotEmpty(memberPromoWarning)) {
					showToast(memberPromoWarning);
				}
				// Applied after updateCardState so that, for a card whose status is not "1", the
				// card's status description replaces whatever label updateCardState set.
				if (selectedCard != null && !selectedCard.card_status.equals("1")) {
					setCardStatus(6);
				}
			}
			else {
				if (result != null) {
					// Code 320 opens the activity's price-changed dialog and 700 shows the
					// message. Code 205 asks for login again only when a token is present. Any
					// other code shows the message and, for a card whose status is not "1",
					// switches to status 6.
					if (result.code == 320) {
						activity.showPriceChangedDialog(result.message,2);
					} else if(result.code == 700) {
						showToast(result.message);
					} else if (result.code == 205) {
						if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.hasToken())) {
							showLoginExpired();
						}
					} else {
						if (result != null && !TextUtils.isEmpty(result.message)) {
							ToastUtils.show(result.message);
						}
						if (selectedCard != null && !selectedCard.card_status.equals("1")) {
							setCardStatus(6);
						}
					}
				}
			}
		}

	};

	/**
	 * Handles replies to coupon-priced requests, sent either by the add button with all codes plus
	 * the new one, or by selectCoupon with the set that would result from one toggle.
	 */
	private HttpClient.ResponseListener discountCountListener = new HttpClient.ResponseListener() {
		@Override
		public void onResult(String tag, ApiResponse result) {
			activity.hideLoading();
			Logger.log("onHttpResult", "mHttpListenerGetDiscountCount  result = " + result);
			if (result.isSuccess()) {
				String price = JsonUtils.getField(result.data, "price");
				// Kept apart from the card-priced fields so coupon mode and the card stack each
				// show their own totals.
				discountMoneyCoupon = JsonUtils.getField(price, "total_price");
				couponGoodsPrice = JsonUtils.getField(price, "goods_price");
				couponTicketPrice = JsonUtils.getField(price, "ticket_price");
				couponHandleFee = JsonUtils.getField(price, "handle_fee");
				memberPromoWarning   = JsonUtils.getField(price, "member_promo_warning");
				couponPromoId = JsonUtils.getField(price, "promo_id");
				if (isCouponAdding) {
					// Typed text "A,B" adds two selected coupons A and B, and "A" adds one. Both
					// branches give the same result for a single code.
					String[] codes = pendingCouponCode.split(",");
					if (codes.length == 1) {
						Coupon coupon = new Coupon();
						coupon.quanNum = codes[0];
						coupon.isSelected = true;
						coupons.add(coupon);
					} else {
						for (int i = 0; i < codes.length; i++) {
							Coupon coupon = new Coupon();
							coupon.quanNum = codes[i];
							coupon.isSelected = true;
							coupons.add(coupon);
						}
					}
					// The adapter is created on the first successful add and only refreshed
					// afterwards, so later additions reuse the same list binding.
					if (couponAdapter == null) {
						couponAdapter = new CouponAdapter(activity, coupons);
						couponListView.setAdapter(couponAdapter);
					} else {
						couponAdapter.notifyDataSetChanged();
					}
					updatePayInfo();
					couponInput.setText("");
					ToastUtils.show(activity.getString(R.string.order_payment_add_coupon_success));
				}
				else {
					// The flip happens only after the server accepted the new set, so a failed
					// request leaves the coupon's selection unchanged.
					Coupon coupon = coupons.get(couponPosition);
					coupon.isSelected = !coupon.isSelected;
					couponAdapter.notifyDataSetChanged();
					updatePayInfo();
					refreshConfirmButton();
				}
			}
			else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					ToastUtils.show(result.message);
				}
			}
		}
	};
	
	public int couponPosition = -1;
	
	Handler handler;

	/**
	 * The layout passed in must contain the dialog views looked up by id in initViews; a fresh
	 * Order is created for discountListener to fill.
	 */
	public PayBottomDialog(OrderConfirmActivity activity, RelativeLayout layout, Handler handler) {
		parentLayout = layout;
		this.activity = activity;
		this.handler = handler;
		order = new Order();
		initViews();
	}

	/**
	 * Every view except the dim background is looked up inside the card-and-coupon panel. This
	 * object handles all registered clicks, and applyColors needs these views set.
	 */
	private void initViews() {
		// Fixed at 400dp rather than measured, so card spacing does not depend on the real screen.
		screenHeight = DisplayUtil.dp(activity, 400.0F);
		dialogBackground = (ImageView) parentLayout.findViewById(R.id.iv_dialog_bg);
		cardAndCouponLayout = (RelativeLayout) parentLayout.findViewById(R.id.rl_pay_card_and_quan);
		noCardAddImage = (ImageView) cardAndCouponLayout.findViewById(R.id.nocard_add);
		cardScrollView = (ScrollView) cardAndCouponLayout.findViewById(R.id.sv_card);
		addCardButton = (ImageView) cardAndCouponLayout.findViewById(R.id.iv_maddcard);
		remindIcon = (ImageView) cardAndCouponLayout.findViewById(R.id.iv_dialog_remind);
		rechargeDialogLayout = (LinearLayout) cardAndCouponLayout.findViewById(R.id.rl_pay_recharge_dialog);
		priceLayout = (LinearLayout) cardAndCouponLayout.findViewById(R.id.ll_dialog_price);
		ticketPriceText = (TextView) cardAndCouponLayout.findViewById(R.id.tv_ticket_price);
		ticketOriginalPriceText = (TextView) cardAndCouponLayout.findViewById(R.id.tv_ticket_yuanjia);
		ticketServiceFeeText = (TextView) cardAndCouponLayout.findViewById(R.id.tv_ticket_xiaochi);
		allPriceText = (TextView) cardAndCouponLayout.findViewById(R.id.tv_all_price);
		rechargeButton = (TextView) cardAndCouponLayout.findViewById(R.id.order_payment_card_recharge);
		selectCardCouponLabel = (TextView) cardAndCouponLayout.findViewById(R.id.tv_select_card_coupon);

		confirmButton = (TextView) cardAndCouponLayout.findViewById(R.id.order_payment_card_confirm);
		hasBindLayout = cardAndCouponLayout.findViewById(R.id.order_payment_card_has_bind_layout);
		cardLayout = (LinearLayout) cardAndCouponLayout.findViewById(R.id.ll_card);
		cardContainer = (RelativeLayout) cardAndCouponLayout.findViewById(R.id.ll_card_parent);
		
		passwordLayout =  (LinearLayout) cardAndCouponLayout.findViewById(R.id.layout_pwd);

		defaultLayout = (FrameLayout) cardAndCouponLayout.findViewById(R.id.ll_default);
		rechargeLayout = (LinearLayout) cardAndCouponLayout.findViewById(R.id.ll_pay_recharge);
		couponLayout = (LinearLayout) cardAndCouponLayout.findViewById(R.id.ll_coupon);
		couponListView = (ListView) cardAndCouponLayout.findViewById(R.id.lv_coupon);
		couponInput = (EditText) cardAndCouponLayout.findViewById(R.id.order_payment_coupon_input);
		couponAddButton = (TextView) cardAndCouponLayout.findViewById(R.id.order_payment_coupon_add_btn);

		defaultLayout.setOnClickListener(this);
		dialogBackground.setOnClickListener(this);

		noCardAddImage.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		addCardButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		couponAddButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		applyColors();
	}

	/**
	 * Applies the shared color and text-size styles; later calls to applyButtonStyle and
	 * applyDefaultStyle re-style confirmButton as its state changes.
	 */
	private void applyColors() {
		ColorUtil.applyButtonStyle((View) confirmButton, 12, false,6);
		ColorUtil.applyLinkStyle(rechargeButton);
		ColorUtil.applyDefaultStyle(couponAddButton);
		couponInput.setTextColor(ColorUtil.getTextColor());
		ColorUtil.applyDefaultStyle((View) couponInput);

		ColorUtil.applyTextSize(ticketPriceText, 14);
		ColorUtil.applyTextSize(ticketOriginalPriceText, 14);
		ColorUtil.applyTextSize(ticketServiceFeeText, 14);
		ColorUtil.applyTextSize(allPriceText, 11);
		ColorUtil.applyTextSize(confirmButton, 13);
		ColorUtil.applyTextSize(rechargeButton, 12);
	}

	/**
	 * True opens card mode and false opens coupon mode; both slide the panel in with the same
	 * animation.
	 */
	public void show(boolean showSuperiorsRadioButton) {
		parentLayout.setVisibility(View.VISIBLE);
		Animation animationUp = AnimationUtils.loadAnimation(activity, R.anim.share_dialog_in_anim);

		if (showSuperiorsRadioButton) {  // 选择会员卡
			selectCardCouponLabel.setText("选择会员卡");
			cardContainer.removeAllViews();
			cardScrollView.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.GONE);
			addCardButton.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.GONE);
			animationUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs after the slide-in so the cards are built into a laid-out container.
					// Whatever setCardList chose, the status then ends at 4 (give up card) on
					// every card-mode open.
					setCardList(memberCards);
					setCardStatus(4);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		} else {  // 添加优惠券
			rechargeButton.setVisibility(View.GONE);
			selectCardCouponLabel.setText("添加优惠券");
			couponLayout.setVisibility(View.VISIBLE);
			noCardAddImage.setVisibility(View.GONE);
			cardScrollView.setVisibility(View.GONE);
			addCardButton.setVisibility(View.GONE);
			// With no coupon reply yet discountMoneyCoupon is null, and updatePriceViews then
			// leaves the price views as they are.
			updatePriceViews(discountMoneyCoupon, couponTicketPrice, couponGoodsPrice,couponHandleFee,false);
			// Has three outcomes: some coupon selected shows the use-coupon label, a non-empty
			// list with none selected depends on anyCouponSelected, and no coupons shows only a
			// cancel label and hides the prices.
			if (hasSelectedCoupon()) {
				priceLayout.setVisibility(View.VISIBLE);
				confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
				Log.e("queren22222222222", "22222222222");
				ColorUtil.applyButtonStyle((View) confirmButton,12,false,6);
			} else if (coupons != null && coupons.size() > 0) {
				priceLayout.setVisibility(View.VISIBLE);
				if(anyCouponSelected) {
					confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
				} else {
					confirmButton.setText("放弃使用");
				}
				Log.e("queren111111111", "11111111");
				ColorUtil.applyButtonStyle((View) confirmButton,12,false,6);
			} else {
				priceLayout.setVisibility(View.GONE);
				confirmButton.setText(activity.getResources().getString(R.string.common_cancel));
				ColorUtil.applyButtonStyle((View) confirmButton,12,false,6);
			}
		}

		cardAndCouponLayout.startAnimation(animationUp);
	}

	/**
	 * Slides the panel out; the panel, price row and recharge link are hidden only when the
	 * animation ends.
	 */
	public void hide() {
		Log.e("hide", "hide111111111111");
		// Leaving card mode resets the stack to its expanded state so the next card-mode open
		// starts from the full stack.
		if (couponLayout.getVisibility() != View.VISIBLE) {
			cardExpanded = true;
		}
		Animation animationUp = AnimationUtils.loadAnimation(activity,R.anim.share_dialog_out_anim);
		cardAndCouponLayout.startAnimation(animationUp);
		animationUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				parentLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);
				rechargeButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// In coupon mode a background tap discards unconfirmed toggles. For example, with coupons
		// A, B, C and selectedCoupons holding only B, just B stays selected and anyCouponSelected
		// becomes true. With selectedCoupons empty, all three are cleared and it becomes false.
		case R.id.iv_dialog_bg:  // 遮罩层
			if (couponLayout.getVisibility() == View.VISIBLE) {
				hide();
				if (coupons != null && coupons.size() != 0) {
					if (selectedCoupons == null || selectedCoupons.size() == 0) {//没有初始优惠券
						for (int i=0; i<coupons.size(); i++) {
							coupons.get(i).isSelected = false;
							anyCouponSelected = false;
						}
						couponAdapter.notifyDataSetChanged();
					} else {
						Log.e("selectedCoupons", "" + selectedCoupons.size());
						for (int i = 0; i<coupons.size(); i++) {
							coupons.get(i).isSelected = false;
							for (int j = 0; j<selectedCoupons.size(); j++) {
								if (selectedCoupons.get(j).quanNum.equals(coupons.get(i).quanNum)) {
									coupons.get(i).isSelected = true;
									anyCouponSelected = true;
								}
							}
						}
						couponAdapter.notifyDataSetChanged();
					}

					if (coupons != null && coupons.size() != 0) {
						// Takes the activity's total text with its first character dropped as the
						// coupon total to show on the next coupon-mode open.
						discountMoneyCoupon = activity.getTotalPriceText().substring(1);
					}
				}
				Log.e("hide()", "hide()222222222222");
			} else {
				hide();
			}
			break;
		case R.id.nocard_add:
			Navigator.toAddCard(activity, false, true);
			Analytics.trackEvent(activity, Analytics.EVENT_ADD_CARD);
			break;
		case R.id.iv_maddcard:
			Navigator.toAddCard(activity, false, true);
			Analytics.trackEvent(activity, Analytics.EVENT_ADD_CARD);
			break;
		// Tapping the collapsed default card brings back the full stack so another card can be
		// chosen.
		case R.id.ll_default:
			Logger.log("onClick", "ll_default-------------------------------------");
			restoreCardSelection();
			break;
		// What the confirm button does depends on cardStatus, and each label set by setCardStatus
		// pairs with one branch here.
		case R.id.order_payment_card_confirm:
			Logger.log("onClick", "cardStatus == " + cardStatus);
			if (cardStatus == 1) {  //请选择会员卡 			
				Log.e("111111111111", "11111111111");
				hide();
			} else if (cardStatus == 2) { //不支持本场次	
				Log.e("222222222222222", "222222222222");
				hide();
			} else if (cardStatus == 3) {  //使用会员充值卡 
                String confirmContent = confirmButton.getText().toString();
				// Goes ahead unless the button reads "余额不足", the label updateBalanceState sets
				// when the card balance is below the total.
				if (!StringUtils.isNotEmpty(confirmContent) || !confirmContent.equals("余额不足")) {
					// If the activity already holds coupon ids, switching to card pricing first
					// shows a confirm dialog, and submitPayment runs only from that dialog's
					// confirm button.
					if (activity.selectedCouponIds != null && activity.selectedCouponIds.size() > 0) {
						final ConfirmDialog dialog = new ConfirmDialog(activity);
						dialog.show();
						dialog.setMessage("优惠方式已发生改变，请重新选择优惠券")
								.confirmButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								submitPayment();
							}
						});
					} else {
						submitPayment();
					}
				}
			} else if (cardStatus == 4) { //不使用会员卡 

				// With no cards or no card applied on the activity there is nothing to undo, so
				// the sheet just closes.
				if (memberCards == null || memberCards.size() == 0) {
					hide();
				}
				else {
					if (!StringUtils.isNotEmpty(activity.cardId)) {
						hide();
						return;
					}
					if (activity.selectedCouponIds != null && activity.selectedCouponIds.size() > 0) {
						final ConfirmDialog dialog = new ConfirmDialog(activity);
						dialog.show();
						dialog.setMessage("优惠方式已发生改变，请重新选择优惠券")
								.confirmButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// Clears the card on the activity and restores its non-member
								// calculation with mode 0, keeping that calculation's promo id and
								// subsidy type.
								activity.setMemberCardInfo(null);
								activity.setCalculateResult(activity.nonMemberCalculate, 0, selectedCard, activity.nonMemberCalculate.promo_id,
										activity.nonMemberCalculate.subsidy_type);
								skipCardRefresh = false;
								hide();
							}
						});
						return;
					}
					final ConfirmDialog dialog = new ConfirmDialog(activity);
					dialog.show();
					dialog.setMessage("您是否放弃使用会员卡")
							.confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							activity.setMemberCardInfo(null);
							activity.setCalculateResult(activity.nonMemberCalculate, 0, selectedCard, activity.nonMemberCalculate.promo_id,
									activity.nonMemberCalculate.subsidy_type);
							skipCardRefresh = false;
							hide();
						}
					});
				}
				Log.e("hide====", "444444444");
			} else if (cardStatus == 5) { //使用在线支付
				Log.e("hide====", "555555555555");
				// Status 5 (online payment allowed) submits the same way as status 3 but skips the
				// balance-label check.
				if (activity.selectedCouponIds != null && activity.selectedCouponIds.size() > 0) {
					final ConfirmDialog dialog = new ConfirmDialog(activity);
					dialog.show();
					dialog.setMessage("优惠方式已发生改变，请重新选择优惠券")
							.confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							submitPayment();
						}
					});
				} else {
					submitPayment();
				}
			} else if (cardStatus == 6) {  //卡异常
				Log.e("hide====", "66666 卡异常");
				hide();
			} else {
				hide();
			}
			break;
		case R.id.order_payment_card_recharge:  //充值
			// Recharge opens only when the card reply marked the card usable for this show.
			if (!showCanUse.equals("0")) {
				Navigator.toRecharge(activity, selectedCard, "PAYBYCARD");
			}
			break;
		case R.id.order_payment_coupon_add_btn: // 添加优惠券	
			// Sends an empty card id and every existing code plus the new one, so the server
			// prices the whole set. The coupon is added only in discountCountListener after
			// success.
			if (StringUtils.isNotEmpty(couponInput.getText().toString())) {
				if (coupons == null) {
					coupons = new ArrayList<Coupon>();
				}
				String couponNum = couponInput.getText().toString();

				// A code that exactly matches an existing quanNum is refused before any request is
				// made.
				boolean isCouponAdded = isCouponAdded(couponNum);
				if (isCouponAdded) {
					ToastUtils.show("输入的券号已经存在，请输入其他券号");
				} else {
					pendingCouponCode= couponNum;
					isCouponAdding  = true;
					activity.showLoading();
					CinemaApi.calculatePrice("0", activity.order.show_id, activity.getSeatIds(), "", activity.getGoodsInfo(), buildCouponNumbers(couponNum), "", discountCountListener);
				}
			} else {
				ToastUtils.show("请输入券号");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the last card-priced reply into the activity's defaultCalculate, creating it if
	 * absent. It marks selectedCard as the activity's card and applies the result with mode 1. A
	 * card-priced reply must have arrived first or the copied fields are their defaults or null.
	 */
	private void submitPayment() {
		if (activity.defaultCalculate == null) {
			activity.defaultCalculate = new Calculate();
		}
		activity.defaultCalculate.total_price = totalPrice;  //总价
		activity.defaultCalculate.ticket_price_and_coupon_subsidy = ticketPriceAndCouponSubsidy;
		activity.defaultCalculate.goods_price = goodsPrice;
		activity.defaultCalculate.handle_fee = handleFee;
		activity.defaultCalculate.can_buy_with_online_pay = canBuyWithOnlinePay;
		activity.defaultCalculate.card_pay_verify = cardPayVerify;

		activity.defaultCalculate.coupon_total_subsidy = couponTotalSubsidy; //总的优惠价格
		activity.cardId =  selectedCard.id;
		activity.defaultCalculate.promo_id = promoId;
		activity.defaultCalculate.subsidy_type = subsidyType;
		activity.defaultCalculate.seats = seats;
		activity.defaultCalculate.refund_settings = refundSettings;
		activity.defaultCalculate.total_service_fee = totalServiceFee;
		activity.memberCard = selectedCard;
		selectedCard.show_can_use = showCanUse;
		activity.setMemberCardInfo(selectedCard);
		activity.setCalculateResult(activity.defaultCalculate , 1, selectedCard, promoId, subsidyType);
		skipCardRefresh = true;
		hide();
	}

	/**
	 * Linear search by exact quanNum, so "A" and "A,B" count as different codes.
	 */
	private boolean isCouponAdded(String num){
		boolean added = false;
		for (int i = 0; i < coupons.size(); i++) {
			if (num.equals(coupons.get(i).quanNum)) {
				added = true;
				break;
			}
		}
		return added;
	}

	/**
	 * With coupons A and B and num "C" it returns "A,B,C". With an empty num it returns "A,B", the
	 * last comma cut off. A non-empty num with no coupons returns num alone.
	 */
	private String buildCouponNumbers(String num) {
		String numbers = new String();
		if(StringUtils.isEmpty(num)) {
			for (int i=0; i< coupons.size(); i++) {
				numbers += coupons.get(i).quanNum + ",";
			}
		} else {
			if (coupons.size() > 0) {
				for (int i=0; i< coupons.size(); i++) {
					numbers += coupons.get(i).quanNum + ",";
				}
				numbers += num;
			} else {
				numbers += num;
			}
		}
		numbers = StringUtils.isEmpty(num) ? numbers.substring(0, numbers.length()-1) : numbers;
		return numbers;
	}

	/**
	 * Joins every coupon's quanNum with commas and trims the last comma; an empty list gives "".
	 * The coupons list must not be null.
	 */
	public String getCouponNumbers() {
		String numbers = "";
		StringBuilder content = new StringBuilder();
		int len = coupons.size();
		if (len > 0) {
			for (int i=0; i<len; i++) {
				content.append(coupons.get(i).quanNum+",");
			}
		} else {
			content.append("");
		}
		try {
			numbers = content.length()==0?"":content.substring(0, content.length()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numbers;
	}

	/**
	 * Shows the coupon-priced totals with the use-coupon label, after an add or a toggle reply.
	 */
	private void updatePayInfo() {
		Logger.log("updatePayInfo", "mDiscount_money_coupon:" + discountMoneyCoupon + " discount_ticket_coupon = " + couponTicketPrice);
		String money = StringUtils.formatPrice(discountMoneyCoupon);
		Logger.log("updatePayInfo", "mCouponNumbers.size():" + coupons.size() + " moneyStrting = " + money);
		priceLayout.setVisibility(View.VISIBLE);
		confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
		ColorUtil.applyButtonStyle((View) confirmButton, 12, false,6);
		updatePriceViews(money, couponTicketPrice,couponGoodsPrice,couponHandleFee,false);
	}

	/**
	 * Writes the total and the breakdown line. A null total leaves every view unchanged.
	 * fromCard is not read here.
	 */
	private void updatePriceViews(String allPrice,String ticketPrice,String snackPrice, String fee, boolean fromCard) {
		// The total gets a "¥" prefix. The breakdown line is shown only when fee, goods price or
		// coupon subsidy is non-zero.
		if (allPrice != null) {
			allPriceText.setText("¥"+StringUtils.formatPrice(allPrice));
			String ticketPrices = StringUtils.formatPrice(ticketPrice); //电影总价格（带补贴）
			String maiPinPrice = StringUtils.formatPrice(snackPrice);// 卖品价格
			String feeText = StringUtils.formatPrice(fee);//手续费
			// Reformatted before the "0" checks below, so a value such as "0.00" compares as
			// formatPrice renders it.
			couponTotalSubsidy = StringUtils.formatPrice(couponTotalSubsidy);
			Logger.log("setBottomYouHuiPrice", " discount_ticket_coupon = " + ticketPriceAndCouponSubsidy + " maiPinPrice = " + maiPinPrice + " mTotFee_coupon = " + couponHandleFee + " coupon_total_subsidy = " + couponTotalSubsidy);
			// When fee, goods and subsidy all format to "0", the breakdown and the remind icon are
			// hidden and only the total stays.
			if (StringUtils.isNotEmpty(feeText) && feeText.equals("0") && StringUtils.isNotEmpty(maiPinPrice) && maiPinPrice.equals("0") && StringUtils.isNotEmpty(couponTotalSubsidy) && couponTotalSubsidy.equals("0")) {
				remindIcon.setVisibility(View.GONE);
				ticketPriceText.setVisibility(View.GONE);
				ticketServiceFeeText.setVisibility(View.GONE);
			} else {
				remindIcon.setVisibility(View.VISIBLE);
				ticketPriceText.setVisibility(View.VISIBLE);
				ticketServiceFeeText.setVisibility(View.VISIBLE);
				// The service fee is shown as its own segment, so it is taken off the ticket price
				// here; ticket "80" with service fee "6" yields a ticket line built from 74.
				ticketPriceText.setText("电影票¥" + StringUtils.formatAmount(PriceFormatter.subtract(ticketPrices,totalServiceFee)));
				StringBuilder breakdown = new StringBuilder();

				// Segments are added only for non-zero parts, e.g. goods 20 and subsidy 10 give
				// "+小吃¥20-优惠价¥10".
				if (!maiPinPrice.equals("0")) {
					breakdown.append("+小吃¥" + StringUtils.formatPrice(maiPinPrice));
				}
				if (!couponTotalSubsidy.equals("0")) {
					breakdown.append("-优惠价¥" + StringUtils.formatPrice(couponTotalSubsidy));
				}
				if (!totalServiceFee.equals("0")) {
					breakdown.append("+服务费¥" + StringUtils.formatPrice(totalServiceFee));
				}
				if (!feeText.equals("0")) {
					breakdown.append("+手续费¥" + StringUtils.formatPrice(feeText));
				}
				Logger.log("setBottomYouHuiPrice", " -----------sbAllprice = " + breakdown);
				ticketServiceFeeText.setText(breakdown.toString());
			}
		}
	}
	
	/**
	 * The loop stops at the first selected coupon; if none is selected it ends false. With an
	 * empty list it keeps its previous value.
	 */
	private void refreshConfirmButton() {
		if (coupons == null) {
			coupons = new ArrayList<Coupon>();
		}
		int size = coupons.size();
		for (int i=0; i<size; i++) {
			anyCouponSelected = coupons.get(i).isSelected;
			if (anyCouponSelected) {
				break;
			}
		}
		if (anyCouponSelected) {
			confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
			ColorUtil.applyButtonStyle((View) confirmButton, 12, false,6);
		} else {
			confirmButton.setText("放弃使用");
			ColorUtil.applyButtonStyle((View) confirmButton, 12, false,6);
		}
	}
	
	/**
	 * Returns true at the first selected coupon; a null or empty list gives false.
	 */
	public boolean hasSelectedCoupon() {
		boolean isSelected = false;
		int size = 0;
		if (coupons != null) {
			size = coupons.size();
			for (int i=0; i<size; i++) {
				isSelected = coupons.get(i).isSelected;
				if(isSelected) {
					return isSelected;
				}
			}
		}
		return isSelected;
	}

	/**
	 * Keeps the caller's list itself, which addVipCardViews later reorders in place. Must be
	 * called after the panel is visible because it rebuilds card views into cardContainer.
	 */
	public void setCardList(List<MemberCard> list) {
		memberCards = list;
		Logger.log("PayBottomDialog", "setCardList=================size = " + memberCards.size() + " isNeedRefresh = ");
		rechargeButton.setVisibility(View.GONE);
		if (!memberCards.isEmpty()) {
			// Saves the first card's platform cinema number, which checkCardStatus reads back
			// before pricing.
			AppContext.getInstance().cacheStore.saveCinemaNum(memberCards.get(0).card_platform_cinema_num);  //保存当前查询得到的平台影院号
			noCardAddImage.setVisibility(View.GONE);
			hasBindLayout.setVisibility(View.VISIBLE);
			cardLayout.setVisibility(View.VISIBLE);
			setCardStatus(4);
			setCardViewVisibility(1);
			cardContainer.removeAllViews();
			Logger.log("mHttpListener", "removeAllViews=================");
			addVipCardViews();
		} else {
			updateCardState();
			activity.setMemberCardInfo(null);
		}
	}
	
	/**
	 * Each call shows the recharge dialog row and hides the price row; only statuses 3 and 5 show
	 * prices again. Status 6 uses selectedCard's status description as the label.
	 */
	private void setCardStatus(int status) {
		rechargeDialogLayout.setVisibility(View.VISIBLE);
		priceLayout.setVisibility(View.GONE);
		cardStatus = status;
		if (status == 1) { // 请选择会员卡
			confirmButton.setText(activity.getResources().getString(R.string.order_list_choose_card));
			ColorUtil.applyButtonStyle((View) confirmButton, 7,false,6);
		} else if (status == 2) {// 不支持本场次
			confirmButton.setText(activity.getResources().getString(R.string.order_payment_card_not_support_short));
			ColorUtil.applyButtonStyle((View) confirmButton, 7,false,6);
		} else if (status == 3) { // 使用会员卡充值
	    	confirmButton.setText(activity.getResources().getString(R.string.order_list_user_card));
			ColorUtil.applyButtonStyle((View) confirmButton, 12,false,6);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (status == 4) { // 放弃使用
			confirmButton.setText("放弃使用");
			ColorUtil.applyButtonStyle((View) confirmButton, 12,false,6);
		} else if (status == 5) { // 使用在线支付
	    	confirmButton.setText(activity.getResources().getString(R.string.order_list_user_card));
			ColorUtil.applyButtonStyle((View) confirmButton, 12,false,6);
			priceLayout.setVisibility(View.VISIBLE);
		} else if (status == 6) { // 异常 状态
			confirmButton.setText(selectedCard.card_status_desc);  // 卡状态值就是错误提示
			ColorUtil.applyButtonStyle((View) confirmButton, 7,false,6);
		}
	}

	/**
	 * Gap between stacked cards is the free height divided by one less than the card count,
	 * limited to 80 px up to height × 0.337. E.g. card 300 px, four cards: (1200-300)/3 = 300,
	 * limited to 101. Twenty cards: 900/19 = 47, raised to 80.
	 */
	private void addVipCardViews() {
		int cardHeight = activity.getResources().getDimensionPixelSize(R.dimen.card_height);
		cardSpacing = (int) (cardHeight * cardRatio);
		int cardSpace = cardSpacing;
		if (memberCards.size() > 1) {
			cardSpace = (screenHeight - cardHeight) / (memberCards.size() - 1);
			Logger.log("addVipCardView", " cardSpace = " + cardSpace);
			if (cardSpace > cardHeight*cardRatio) {
				cardSpace = (int)(cardHeight * cardRatio);
			} else if (cardSpace < 80) {
				cardSpace = 80;
			}
			Logger.log("addVipCardView", " top space = " + cardHeight * cardRatio);
		}
		//find default_card is 0 or 1
		int index = -1;
		// If several cards are marked default the last one wins. It is moved to the end of the
		// list so it is added last and drawn above the others.
		for (int i=0; i<memberCards.size(); i++) {
			if(memberCards.get(i).isDefault()) {
				defaultCard = memberCards.get(i);
				Logger.log("addVipCardView", " mDefaultCard =  " + defaultCard + " i = " + i);
				index = i;
			}
		}
		if (index >= 0) {
			try {
				MemberCard temp = memberCards.remove(index);
				defaultCard = temp;
				memberCards.add(memberCards.size(), temp);
				Logger.log("addVipCardView", "index = " + index + "  default_card = " + temp.default_card + " card_num = " + temp.card_num);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.log("addVipCardView", " mList.size() =  " + memberCards.size());
		for (int i = 0; i< memberCards.size(); i++) {			
			CardItemView cardItemView = CardItemView.create(activity, null);
			MemberCard member = memberCards.get(i);
			//父布局
			final FrameLayout cardFrame = new FrameLayout(activity);
			if (member.canRecharge()) {
				cardItemView.rechargeIcon.setVisibility(View.VISIBLE);
			} else {
				cardItemView.rechargeIcon.setVisibility(View.GONE);
			}
			cardItemView.bind(member);
			cardFrame.addView(cardItemView.itemView);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Card i sits i gaps below the container top; with a single card the margin is zero,
			// so the gap is not used.
			layoutParams.setMargins(0, cardSpace*i, 0, 0);
			layoutParams.height = DisplayUtil.dp(activity, 178.0F);
			layoutParams.width = DisplayUtil.dp(activity, 313.0F);
			cardFrame.setLayoutParams(layoutParams);
			// The view id equals the card's index in memberCards; the click listener and
			// restoreCardSelection both rely on this.
			cardFrame.setId(i);
			cardFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardAnimDone = false;
					cardExpanded = !cardExpanded;
				        // The same tap that selects a card toggles cardExpanded; only the collapse
				        // case animates and triggers pricing.
				        selectedCard = memberCards.get(v.getId());
					Logger.log("mHttpListener", "ll_card_parent   setOnClickListener  id = " + v.getId() + " cardnum = " + selectedCard.card_num + " isExpand = " + cardExpanded);
				        selectedCard.index = v.getId();
					if (cardExpanded == false) {
						// Cards after the tapped one slide off the bottom; the tapped card and
						// those before it rise to the container top. E.g. tapping card 1 of 4
						// moves cards 0 and 1 up and cards 2 and 3 down.
						animateCardsOut(v.getId() + 1);
						cardContainer.setVisibility(View.VISIBLE);

						Analytics.trackEvent(activity, Analytics.EVENT_CARD_EXPAND);
					}
				}
			});
			cardContainer.addView(cardFrame);
		}
		Logger.log("mHttpListener", "ll_card_parent   child count = "+ cardContainer.getChildCount());
	}

	/**
	 * Cards at or after startIndex drop by 1920 px. Earlier cards move up by the gap between their
	 * visible top and the container's, so they meet at the container's top edge.
	 */
	public void animateCardsOut(int startIndex) {
		final int count = cardContainer.getChildCount();
		expandedIndex = startIndex;
		// 获取视图在屏幕上的可见区域
		Rect r = new Rect();
		cardContainer.getGlobalVisibleRect(r); //父布局
		Logger.log("setCardAnim = ", " r = " + r);

		for(int i=0; i<count; i++) {
			Rect rChild = new Rect();
			cardContainer.getChildAt(i).getGlobalVisibleRect(rChild); //子View
			cardContainer.getChildAt(i).setTag(Integer.valueOf(i));
			Logger.log("setCardAnim = ", "i = " + i + " rChild = " + rChild + " top = " + (rChild.top - r.top));
			TranslateAnimation myAnimation = null;
			if (i >= startIndex) {
				myAnimation = new TranslateAnimation(0, 0, 0, 1920);
			} else {
				myAnimation = new TranslateAnimation(0, 0, 0, r.top - rChild.top);
			}
			myAnimation.setDuration(animDuration);			
			myAnimation.setAnimationListener(new Animation.AnimationListener() {				
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Each card's end callback hides every card and rebuilds the single
						// selected-card view in defaultLayout, clearing the previous one first.
						// cardAnimDone lets only the first callback start pricing.
						setCardViewVisibility(2);
						for(int j=0; j<count; j++) {
							cardContainer.getChildAt(j).setVisibility(View.GONE);
						}
						defaultLayout.setVisibility(View.VISIBLE);
						selectedCardView = CardItemView.create(activity, null);
						selectedCardView.bind(selectedCard);
						defaultLayout.removeAllViews();
						defaultLayout.addView(selectedCardView.itemView);
						if (!cardAnimDone) {
							setDefaultCard();
							cardAnimDone = true;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				cardContainer.getChildAt(i).startAnimation(myAnimation);
		}

	}

	/**
	 * Reverses the collapse. It re-shows each card by its index id and the add button, and hides
	 * the selected-card view and prices. Only the button text changes to "放弃使用"; cardStatus keeps
	 * its current value.
	 */
	private void restoreCardSelection(){
		rechargeButton.setVisibility(View.GONE);
		cardExpanded = !cardExpanded;
		cardLayout.setVisibility(View.VISIBLE);
		defaultLayout.setVisibility(View.GONE);
		setCardViewVisibility(1);
		for (int i=0; i<memberCards.size(); i++) {
			View view = cardContainer.findViewById(i);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		Logger.log("onClick", "onClick  ll_default    0000000000000000000000000000");
		priceLayout.setVisibility(View.GONE);
		confirmButton.setText("放弃使用");
		ColorUtil.applyButtonStyle((View) confirmButton, 12,false,6);
	}

	/**
	 * Starts pricing for the selected card, makes it the default, and posts "MEMBER_CARD_DEFAULT"
	 * on the app event bus.
	 */
	public void setDefaultCard() {
		checkCardStatus();
		if (selectedCard != null) {
			this.defaultCard = selectedCard;
		}
		AppContext.getInstance().getEventBus().send("MEMBER_CARD_DEFAULT", 0, null);
	}

	 /**
	  * A card whose status is not "1" goes straight to status 6 with no request. Otherwise a
	  * loading indicator is shown and the order is priced with this card and no coupon codes, and
	  * discountListener gets the reply.
	  */
	 private void checkCardStatus() {
		if (selectedCard != null) {
			if (!selectedCard.card_status.equals("1")) {
				setCardStatus(6);
			} else {
				activity.showLoading();
				String cinemaCode = AppContext.getInstance().cacheStore.getCinemaNum();  //查询到的平台号
				if (cinemaCode != null) {//判断当前会员卡影院号是否等于平台影院号
					if(!cinemaCode.equals(selectedCard.card_platform_cinema_num)) {
						String cardCinemanum = selectedCard.card_platform_cinema_num;//会员卡影院号
					}
				}
				CinemaApi.calculatePrice("0", activity.order.show_id, activity.getSeatIds(), selectedCard.id, activity.getGoodsInfo(),"","", discountListener);
			}
		} else {
			updateCardState();
		}
	}
	 
    /**
     * Checked in order: no default card, show not usable, online payment allowed, card-only. If
     * canBuyWithOnlinePay is neither "1" nor "0", status and views stay as they were.
     */
    private void updateCardState() {
            	if (defaultCard == null) {
    				// has not member card
    				setCardViewVisibility(2);
    				noCardAddImage.setVisibility(View.VISIBLE);
    				hasBindLayout.setVisibility(View.GONE);
    				setCardStatus(4);
    			} else if (showCanUse.equals("0")) {
    				Logger.log("setMemberCardInfo", "mShow_can_use  不支持本场次  0000000000000000000000000000");
    				noCardAddImage.setVisibility(View.GONE);
    				hasBindLayout.setVisibility(View.VISIBLE);
    				// not support this show time
    				setCardStatus(2);
    			} else if (canBuyWithOnlinePay.equals("1")) {
    				Logger.log("setMemberCardInfo", "only_card_pay  非充值卡  可以用第三方支付  0000000000000000000000000000");
    				noCardAddImage.setVisibility(View.GONE);
    				hasBindLayout.setVisibility(View.VISIBLE);
    				setCardStatus(5);
    				showCardAndPay();
    				updateRechargeVisibility();
    			} else if (canBuyWithOnlinePay.equals("0")) {
    				Logger.log("setMemberCardInfo", "only_card_pay  充值卡不能用第三方支付   1111111111111111111111111111");
    				noCardAddImage.setVisibility(View.GONE);
    				hasBindLayout.setVisibility(View.VISIBLE);
    				// need recharge
    				setCardStatus(3);
    				showCardPayOnly();
    				updateRechargeVisibility();
    			}
    }

    /**
     * Sets the use-card label before updateBalanceState, so when the balance is short the "余额不足"
     * label and error style win.
     */
    private void showCardPayOnly() {
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(activity.getString(R.string.order_list_user_card));
		updateBalanceState();
	}

	/**
	 * Calls updateBalanceState first and then sets the use-card label and default style, so with
	 * online payment allowed a short balance only affects the recharge link.
	 */
	private void showCardAndPay() {
		updateBalanceState();
		confirmButton.setVisibility(View.VISIBLE);
		ColorUtil.applyDefaultStyle(confirmButton);
		confirmButton.setText(activity.getString(R.string.order_list_user_card));
	}


	/**
	 * Only card-only payment (canBuyWithOnlinePay not "1") lets rechargeEnabled decide whether the
	 * recharge link shows.
	 */
	private void updateRechargeVisibility() {
		if (!StringUtils.isNotEmpty(canBuyWithOnlinePay) || !canBuyWithOnlinePay.equals("1")) {
			if (rechargeEnabled.equals("1")) {
				// show the recharge
				rechargeButton.setVisibility(View.VISIBLE);
			}
			else {
				rechargeButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * A card balance of 50 against a total of 80 leaves -30, so the button reads "余额不足" in error
	 * style. After that, rechargeEnabled alone decides the recharge link's visibility, overriding
	 * the balance branch.
	 */
	private void updateBalanceState() {
		float payLeft = StringUtils.parseFloat(selectedCard.balance) - StringUtils.parseFloat(totalPrice);
        Logger.log("setMemberCardInfo", "cardNeedRecharge   payLeft = " + payLeft + " selected card  balance = " + selectedCard.balance );
		confirmButton.setVisibility(View.VISIBLE);
		rechargeButton.setText(activity.getString(R.string.order_payment_goto_recharge));
		if (payLeft >= 0) {
			confirmButton.setText(activity.getString(R.string.order_list_user_card));
			rechargeButton.setVisibility(View.GONE);
			ColorUtil.applyDefaultStyle(confirmButton);
		} else {
			rechargeButton.setVisibility(View.VISIBLE);
			confirmButton.setText("余额不足");
			ColorUtil.applyErrorStyle(confirmButton);
			ColorUtil.applyLinkStyle(rechargeButton);
		}
		if (StringUtils.isNotEmpty(rechargeEnabled) && rechargeEnabled.equals("1")) {
			rechargeButton.setVisibility(View.VISIBLE);
			ColorUtil.applyLinkStyle(rechargeButton);
		} else {
			rechargeButton.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Type 1 shows the add-card button. Any other value shows the card layout and hides the add
	 * button.
	 */
	private void setCardViewVisibility(int type) {
		if (type == 1) {
			addCardButton.setVisibility(View.VISIBLE);
		} else {
			cardLayout.setVisibility(View.VISIBLE);
			addCardButton.setVisibility(View.GONE);
		}
	}

	//查询优惠券的值
	public void selectCoupon(Coupon coupon) {
		// Sends the codes that would be selected after toggling this coupon. With A and C selected
		// and B not, tapping B sends "A,B,C" and tapping A sends "C". coupon.position must match
		// its index in coupons, because the reply flips coupons.get(couponPosition).
		String numbers = "";
		isCouponAdding = false;
		activity.showLoading();
		couponPosition =  coupon.position;
		for (int i = 0; i < coupons.size(); i++) {
			Coupon couponI = coupons.get(i);
			if (couponI.quanNum.equals(coupon.quanNum)) {
				if (!coupon.isSelected) {
					numbers += coupons.get(i).quanNum+",";
				}
			} else if(couponI.isSelected){
				numbers += coupons.get(i).quanNum+",";
			}
		}
		if (StringUtils.isNotEmpty(numbers) && numbers.length()>=1) {
			numbers = numbers.substring(0, numbers.length() -1);
		}
		Logger.log(tag, " number = "+numbers);
		CinemaApi.calculatePrice("0", activity.order.show_id, activity.getSeatIds(), "", activity.getGoodsInfo(),numbers,"", discountCountListener);
	}

	/**
	 * Closes the activity's loading dialog first; an empty title is replaced by a fixed fallback
	 * message, and nothing happens once the activity is finishing.
	 */
	public void showToast(String title) {
		if(activity != null && !activity.isFinishing()) {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}			
			if(StringUtils.isEmpty(title)) {
				title = "活动资格出问题啦！";
			}
			activity.showErrorMessage(title);
		}
	}

	/**
	 * login expire alert
	 */
	public void showLoginExpired() {
		// The alert cannot be dismissed by back or outside touch. Confirm opens login, posts both
		// logout events and then clears the stored user data.
		DialogUtil.showConfirm(activity, 0, activity.getString(R.string.warm_tip), activity.getString(R.string.login_expire_tip), activity.getString(R.string.common_ok), 0, new DialogUtil.DialogCb() {
			@Override
			public void onConfirm(int which) {
				Navigator.toLogin(activity, false, "2");
				AppContext.getInstance().getEventBus().send("USER_LOG_OUT", 0, null);
				AppContext.getInstance().getEventBus().send("ZHIFU_LOG_OUT", 0, null);
				AppContext.getInstance().clearUserData();
			}

			@Override
			public void onCancel(int which) {
			}

			@Override
			public void onNeutral(int which) {
			}                                                           
		}).setCancelable(false);
	}
	
}
