/*
 * Shows an online membership card's details and lets the user open or renew it through an order
 * and a payment screen. initData asks for the card detail, and the shared httpCallback picks a
 * branch by request URL: the detail reply fills the applicable-cinema title and list, the card
 * view, the privileges and the notice, then sets cardStatus; the create-order reply saves orderNum
 * and opens payment; the order-status reply updates the pay button. cardStatus, orderPrice and
 * orderNum are fields shared by the click handlers, the dialogs and the callback. After a
 * payment-timeout broadcast, onResume queries the order status and posts a second query two
 * seconds later through orderHandler.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.CinemaApi;
import net.ApiResponse;
import net.HttpClient;

import app.cinema.CardItemView;
import app.cinema.CinemaAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.entity.ElectronicCinema;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.PrivilegeOnLine;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.CircleImageView;
import com.jalladex.custom.ui.widget.ListViewForScrollView;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import common.DistanceUtil;
import common.ToastUtil;
import common.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会员卡在线订购页
 */
public class MemberCardOnlineDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Recreated on every fillCardView call and added to cardDetailsLayout, replacing any earlier
     * card view.
     */
    private CardItemView cardView;
    private LinearLayout cardDetailsLayout, privilegeContainer, cardInfoLayout;
    private ListViewForScrollView privilegeList, cinemaList;
    private View dividerView;
    private TextView cinemaTitle, noticeText, allCinemasText, priceText, payButton, agreementText;
    private ImageView checkedIcon;
    /**
     * Parsed from the detail reply and null until it arrives; the pay tap, the pay dialog, the
     * agreement link and updateCardState all read it.
     */
    ElectronicCard card;
    /**
     * Card passed in the intent under the key CARD; only its out_level_id is used, to request the
     * full detail.
     */
    private ElectronicCard intentCard;
    /**
     * Starts empty, so the agreement toggle and the pay action do nothing until updateCardState
     * stores "1" or "2"; every other value also disables both.
     */
    private String cardStatus = "";

    /**
     * Used as a marker: while the pay button shows this text, a tap re-queries the order status
     * instead of buying.
     */
    private String refreshLabel = "刷新";

    /**
     * While the pay button shows this text, a tap on it does nothing.
     */
    private String openFailedLabel = "开卡失败";

    /**
     * Shown when the current city has no applicable cinema or the detail reply lists no cinemas.
     */
    private String noCinemaHint = "适用影城(当前城市没有适用的影城)";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_membercardonline;
    }

    @Override
    public void initViews() {
        privilegeList = (ListViewForScrollView) findViewById(R.id.lv_tequan);
        cinemaList = (ListViewForScrollView) findViewById(R.id.lv_cinemas);
        cardDetailsLayout = (LinearLayout) findViewById(R.id.ll_card_details);
        privilegeContainer = (LinearLayout) findViewById(R.id.ll_card_tequan_parent);
        dividerView = findViewById(R.id.view_line);
        cardInfoLayout = (LinearLayout) findViewById(R.id.ll_card_info);
        cinemaTitle = (TextView) findViewById(R.id.tv_cinema_title);
        noticeText = (TextView) findViewById(R.id.tv_card_need_know);
        allCinemasText = (TextView) findViewById(R.id.tv_cinemas_all);
        payButton = (TextView) findViewById(R.id.tv_pay);
        priceText = (TextView) findViewById(R.id.tv_price);
        agreementText = (TextView) findViewById(R.id.tv_user_agreement);
        checkedIcon = (ImageView) findViewById(R.id.iv_checked);

        cardDetailsLayout.setVisibility(View.VISIBLE);
        // The agreement starts selected, so the button gets style 12, the style the toggle
        // restores on re-selecting; deselecting applies style 7.
        ColorUtil.applyButtonStyle(payButton, 12);
        checkedIcon.setSelected(true);

        payButton.setOnClickListener(this);
        checkedIcon.setOnClickListener(this);
        allCinemasText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    /**
     * Highlights label from the end of the 适用影城 prefix to its end in color 14; every label passed
     * here starts with that prefix.
     */
    private void highlightCinemaTitle(String label) {
        TextStyleUtil.highlightText(cinemaTitle, label, ColorUtil.getColor(14), "适用影城".length(), label.length());
    }

    @Override
    protected void initData() {
        // 获取intent参数
        intentCard = (ElectronicCard) getIntent().getSerializableExtra("CARD");
        // Without an intent card nothing is requested, card stays null and the page keeps its
        // layout defaults.
        if (intentCard != null) {
            // 获取详情
            showLoading();
            // The reply is handled by the detail branch of httpCallback, which hides the loading
            // indicator on success and on failure.
            CinemaApi.getCardDetail(intentCard.out_level_id, httpCallback);

            ColorUtil.applyTextColor(agreementText, 12);
            agreementText.setText("《会员卡协议》");
        }
    }

    @Override
    protected void initActionBar() {
        // 设置标题栏
        titleBar.setHomeAsUp(this);
        titleBar.setTitle(getString(R.string.card_detail_online));
    }

    /**
     * Handles only message 1, posted with a 2000 ms delay by onResume; onDestroy clears its queue.
     */
    private Handler orderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A delayed second status query runs only if the first query has not already
            // succeeded. statusQueryState is set to 1 on any successful status response, whatever the
            // card status.
            if (msg.what == 1) {
                if (statusQueryState != 1) {
                    // 延迟查询订单状态
                    CinemaApi.queryOrderStatus(orderNum, httpCallback);
                }
            }
        }

    };

    /**
     * Set by the payment-timeout broadcast; the next onResume consumes and resets it, so one
     * broadcast causes one status check.
     */
    boolean resumeRefresh = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            if (StringUtils.isNotEmpty(orderNum)) {
                showLoading();
                // Queries now and again after 2000 ms; the delayed query is skipped if
                // statusQueryState is 1 when it fires.
                CinemaApi.queryOrderStatus(orderNum, httpCallback);
                orderHandler.sendEmptyMessageDelayed(1, 2000);
            }

            resumeRefresh = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed status query so none is sent after the screen is destroyed.
        orderHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void registerReceiverActions(IntentFilter intentFilter) {
        super.registerReceiverActions(intentFilter);
    }

    @Override
    public void onReceive(String intentActionKey, int type, Bundle intentExtra) {
        if (intentActionKey.equals("PAY_TIME_OUT_ACTIVITY")) {
            resumeRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cinemas_all:
                // 显示所有影城
                if (cinemas != null && cinemas.size() > 0) {
                    cinemaList.setAdapter(new CinemaAdapter(this, cinemas));
                    allCinemasText.setVisibility(View.GONE);
                }

                break;

            case R.id.iv_checked:
                // 选择协议
                if (cardStatus.equals("1")) {
                    if (checkedIcon.isSelected()) {
                        checkedIcon.setSelected(false);
                        ColorUtil.applyButtonStyle(payButton, 7);
                    } else {
                        checkedIcon.setSelected(true);
                        ColorUtil.applyButtonStyle(payButton, 12);
                    }
                    break;

                } else if (cardStatus.equals("2")) {
                    if (checkedIcon.isSelected()) {
                        checkedIcon.setSelected(false);
                        ColorUtil.applyButtonStyle(payButton, 7);
                    } else {
                        checkedIcon.setSelected(true);
                        ColorUtil.applyButtonStyle(payButton, 12);
                    }
                }
                break;

            case R.id.tv_pay:
                // 购买会员卡
                String label = payButton.getText().toString();
                // 开卡中，刷新订单状态
                if (StringUtils.isNotEmpty(label) && label.equals(refreshLabel)) {
                    showLoading();
                    CinemaApi.queryOrderStatus(orderNum, httpCallback);
                    break;
                }

                // 开卡失败
                if (StringUtils.isNotEmpty(label) && label.equals(openFailedLabel)) {
                    break;
                }

                // The price chosen here by status, card.price for "1" and card.renew_price for
                // "2", is chosen again in the dialog's confirm handler before the order request.
                if (checkedIcon.isSelected()) {
                    if (cardStatus.equals("1")) {
                        orderPrice = card.price;
                        showPayDialog(card.notice);

                    } else if (cardStatus.equals("2")) {
                        orderPrice = card.renew_price;
                        showPayDialog(card.notice);
                    }

                } else {
                    ToastUtil.show(this, "请仔细阅读影院会员卡协议并同意");
                }
                break;

            case R.id.tv_user_agreement:
                // 会员卡协议
                if (card != null) {
                    {
                        // 跳转
                        PromotionData promotionData = new PromotionData();
                        // Opens card.url through the promotion navigator with type 7; nothing
                        // happens before the detail has loaded.
                        promotionData.promotion_url = card.url;
                        promotionData.type = 7;
                        Navigator.openPromotion(this, promotionData);
                    }
                }
                break;

        }
    }

    // 展示支付弹框
    private void showPayDialog(String notice) {
        // Closes a dialog still showing first; showPayDialog and showTipDialog share the dialog
        // field, so only one is open at a time.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
        // Confirming sends the create-order request with cardStatus, the card's out_level_id and
        // the matching price; the reply is handled by httpCallback's create-order branch.
        dialog = DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), notice, getString(R.string.common_confirm), getString(R.string.order_payment_i_want),
                0, new DialogUtil.DialogListener() {

                    @Override
                    public void onCancel(int which) {
                    }

                    @Override
                    public void onPositive(int which) {
                        showLoading();
                        if (cardStatus.equals("1")) {
                            // 开卡
                            orderPrice = card.price;
                            CinemaApi.createCardOrder(cardStatus, card.out_level_id, orderPrice, httpCallback);

                        } else if (cardStatus.equals("2")) {
                            // 续卡
                            orderPrice = card.renew_price;
                            CinemaApi.createCardOrder(cardStatus, card.out_level_id, orderPrice, httpCallback);
                        }
                    }

                    @Override
                    public void onNegative(int which) {
                    }
                });
    }

    /**
     * Shows a one-button message, used for the server's mark_words after a status reply; skipped
     * entirely while the activity is finishing.
     */
    protected void showTipDialog(String notice) {
        if (!isFinishing()) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
            dialog = DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), notice, getString(R.string.common_i_know),
                    0, new DialogUtil.DialogListener() {

                        @Override
                        public void onCancel(int which) {

                        }

                        @Override
                        public void onPositive(int which) {
                            dialog.dismiss();

                        }

                        @Override
                        public void onNegative(int which) {

                        }
                    });
        }

    }

    // 更改会员卡状态
    private void updateCardState(String status, String msg) {
        // Stores status as cardStatus and puts msg on the pay button, whatever the status.
        cardStatus = status;
        // 按钮的显示
        payButton.setText(msg);

        // For a non-empty status: style 12 and card.price first, then "2" switches the price to
        // renew_price and "3" or "4" switch the button to style 7; for example "2" shows ¥ with
        // renew_price formatted. An empty status changes neither price nor style. Reads card, so
        // it expects the detail to be loaded.
        if (StringUtils.isNotEmpty(status)) {
            ColorUtil.applyButtonStyle(payButton, 12);
            priceText.setText("¥" + StringUtils.formatPrice(card.price));
            if (status.equals("1")) {
                // 开卡，显示开卡价格

            } else if (status.equals("2")) {
                priceText.setText("¥" + StringUtils.formatPrice(card.renew_price));

            } else if (status.equals("3")) {
                ColorUtil.applyButtonStyle(payButton, 7);

            } else if (status.equals("4")) {
                ColorUtil.applyButtonStyle(payButton, 7);
            }
        }

    }

    /**
     * orderPrice is taken from the card by cardStatus before ordering and formatted into the
     * payment order; orderNum comes from the create-order reply and is used by every later status
     * query.
     */
    private String orderPrice = "", orderNum = "";
    /**
     * 0 before any status reply, 1 after a successful one, -1 after a failed one.
     */
    private int statusQueryState;

    /**
     * Rebuilds the card section from card; does nothing while card is null.
     */
    private void fillCardView() {
        if (card != null) {
            cardDetailsLayout.removeAllViews();

            // 创建view
            cardView = CardItemView.create(this, null);

            // 添加view
            cardDetailsLayout.addView(cardView.itemView);

            // 绑定数据
            cardView.bind(card);

            // 特权展示特权  网络没有特权数据，不展示
            if (card.privilege != null && card.privilege.size() > 0) {
                // The privilege block and its list are shown only when the card has at least one
                // privilege; otherwise the whole container is hidden.
                privilegeContainer.setVisibility(View.VISIBLE);
                privilegeList.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                privilegeList.setAdapter(new PrivilegeAdapter(card.privilege));

            } else {
                privilegeContainer.setVisibility(View.GONE);
            }

            // 会员卡须知
            if (StringUtils.isNotEmpty(card.notice_item)) {
                noticeText.setText(card.notice_item);

            } else {
                // With no notice text the whole notice block is hidden rather than left empty.
                cardInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every city's cinemas from the detail reply; when the current city is found, its entry is
     * moved to index 0.
     */
    List<ElectronicCinema> cinemas;
    // 网络请求回调
    private HttpClient.ResponseListener httpCallback = new HttpClient.ResponseListener() {

        // Each CinemaApi call is matched to one branch by its request URL; replies for any other
        // URL are ignored.
        @Override
        public void onResponse(String url, ApiResponse response) {

            // 获取详情
            if (url.equals("http://api.moviecard.example/electric-card-level/info")) {
                if (response.isSuccess()) {
                    Logger.log(TAG, " onLineHttpListener data = " + response.data);

                    // 获取所有的影城
                    String cinemaStr = JsonUtils.getString(response.data, "cinema_all");
                    // Parsed from the cinema_all field of the reply data.
                    cinemas = JsonUtils.fromJson(cinemaStr, new TypeToken<List<ElectronicCinema>>() {
                    }.getType());

                    // 只显示当前城市的数据，set adapter
                    if (cinemas != null && cinemas.size() > 0) {
                        boolean isIn = false;
                        // isIn marks that the current city was found; countCity is that city's
                        // cinema count, and countAll sums every city, the current one included.
                        int countCity = 0, countAll = 0;
                        City city = LYAppContext.getInstance().cacheStore.getCity();
                        // With no cached city the loop is skipped: counts stay 0, no count title
                        // is set, and isIn stays false so the no-cinema hint is shown.
                        if (city != null) {
                            for (int i = 0; i < cinemas.size(); i++) {
                                // Matches by comparing the cached city's id with each entry's id.
                                if (city.id.equals(cinemas.get(i).id)) {
                                    // 选择，并排序
                                    ElectronicCinema cinemaOne = cinemas.get(i);
                                    cinemas.remove(i);
                                    // After removing index i and inserting at 0, entries past i
                                    // keep their positions, so the loop neither skips nor repeats
                                    // an entry.
                                    cinemas.add(0, cinemaOne);
                                    // A city with a null cinema list counts 0 here and in the
                                    // countAll branch for other cities.
                                    countCity = cinemaOne.cinema == null ? 0 : cinemaOne.cinema.size();
                                    countAll += countCity;
                                    isIn = true;

                                    // 按距离排序
                                    if (cinemaOne.cinema != null && cinemaOne.cinema.size() > 0) {
                                        // 根据距离排序
                                        String userLat = LYAppContext.getInstance().cacheStore.getLatitude();
                                        String userLng = LYAppContext.getInstance().cacheStore.getLongitude();
                                        for (CinemaData data : cinemaOne.cinema) {
                                            // Distance from the cached user position, truncated to
                                            // int, becomes distanceMe, the first sort key of
                                            // cinemaComparator.
                                            data.distanceMe = (int) DistanceUtil.getDistance(StringUtils.toDouble(data.lat), StringUtils.toDouble(data.lng),
                                                    Double.parseDouble(userLat), Double.parseDouble(userLng));
                                        }

                                        // 进行排序
                                        Collections.sort(cinemaOne.cinema, cinemaComparator);
                                    }

                                } else {
                                    // 累加全国数目
                                    countAll += cinemas.get(i).cinema == null ? 0 : cinemas.get(i).cinema.size();
                                }
                            }

                        }

                        Logger.log(TAG, " isIn = " + isIn + " curCount = " + countCity + " allcount = " + countAll);
                        // 展示适用影城文案字段，没有当前城市时不显示城市名
                        if (countCity >= 0 && city != null) {
                            // 高亮显示文案
                            String cinemaTitleCity = "适用影城(" + city.name + "地区" + countCity + "家，全国" + countAll + "家)";
                            highlightCinemaTitle(cinemaTitleCity);
                        }
                        // Only the current city's entry is listed at first; the all-cinemas link
                        // later swaps in the full list.
                        if (isIn) {
                            List<ElectronicCinema> electronicCinemas = new ArrayList<>();
                            electronicCinemas.add(cinemas.get(0));

                            cinemaList.setAdapter(new CinemaAdapter(MemberCardOnlineDetailsActivity.this, electronicCinemas));

                        } else {
                            // Replaces the count title set just above when the current city is not
                            // among the entries.
                            highlightCinemaTitle(noCinemaHint);
                        }

                        // Hides the link only for exactly one city with exactly one cinema; for
                        // example one city with 2 cinemas shows it, and a null cinema list in the
                        // first entry also shows it.
                        if (cinemas.size() > 1 || cinemas.get(0).cinema == null || cinemas.get(0).cinema.size() > 1) {
                            // 有一个城市，一个影城不显示更多按钮，否则显示
                            allCinemasText.setVisibility(View.VISIBLE);

                        } else {
                            allCinemasText.setVisibility(View.GONE);
                        }

                    } else {
                        // 展示影城数据为空
                        highlightCinemaTitle(noCinemaHint);
                        allCinemasText.setVisibility(View.GONE);
                    }

                    // 会员卡信息
                    card = JsonUtils.fromJson(response.data, ElectronicCard.class);

                    // 填充控件
                    fillCardView();

                    // 更新会员卡状态
                    if (card != null) {
                        // Sets cardStatus, the button text and the price from the card's own
                        // status and msg.
                        updateCardState(card.status, card.msg);
                    }

                } else {
                    handleError(2, url, response);
                }

                // 取消
                hideLoading();

                // 开卡，提交订单
            } else if (url.equals("http://api.moviecard.example/electric-card-level/create-order")) {
                // 取消
                hideLoading();

                if (response.isSuccess()) {
                    // 跳转到支付页面
                    Logger.log(TAG, " onLineHttpListener data = " + response.data);
                    // order_num and order_time are read from the create-order reply data.
                    String orderNumStr = JsonUtils.getString(response.data, "order_num");
                    String orderTime = JsonUtils.getString(response.data, "order_time");
                    Logger.log(TAG, " onLineHttpListener order_num = " + orderNumStr + " order_time = " + orderTime);

                    Order order = new Order();
                    order.order_num = orderNumStr;
                    // The total comes from orderPrice, which was set from the card just before the
                    // order was requested.
                    order.total_price = StringUtils.formatPrice(orderPrice);

                    // 保存订单号
                    orderNum = orderNumStr;

                    // 构造一个 lock
                    LockSeatInfo info = new LockSeatInfo();
                    // order_time is carried to payment as lock_ttl of a LockSeatInfo with no other
                    // field set.
                    info.lock_ttl = orderTime;

                    Navigator.toPayment(MemberCardOnlineDetailsActivity.this, order, info, "3");

                } else { // 生成订单失败
                    handleError(1, url, response);
                }

            } else if (url.equals("http://api.moviecard.example/electric-card-level/get-order-status")) {
                // 查询开卡订单状态
                hideLoading();

                if (response.isSuccess()) {
                    statusQueryState = 1;
                    Logger.log(TAG, " onLineHttpListener data = " + response.data);
                    String status = JsonUtils.getString(response.data, "status");
                    String markWords = JsonUtils.getString(response.data, "mark_words");
                    String cardInfoJson = JsonUtils.getString(response.data, "card_info");
                    // An empty status changes nothing on screen beyond hiding the loading
                    // indicator.
                    if (StringUtils.isNotEmpty(status)) {
                        // 开卡成功
                        if (status.equals("1")) {
                            // 根据返回值，更新状态
                            String cardStatus = JsonUtils.getString(cardInfoJson, "card_status");
                            // The local cardStatus shadows the field; the field changes only
                            // through the updateCardState call below. These values come from the
                            // nested card_info object.
                            String cardStatusMsg = JsonUtils.getString(cardInfoJson, "card_msg");
                            String notice = JsonUtils.getString(cardInfoJson, "notice");
                            String renewPrice = JsonUtils.getString(cardInfoJson, "renew_card_price");

                            // 更新状态
                            if (card != null) {
                                // Keeps the renew price and notice from this reply, so a following
                                // renew order and its dialog use them.
                                card.renew_price = renewPrice;
                                card.notice = notice;
                            }
                            updateCardState(cardStatus, cardStatusMsg);
                            showTipDialog(markWords);

                        } else if (status.equals("2")) {
                            // 开卡失败
                            showTipDialog(markWords);
                            // With this text on the button, later taps on it do nothing.
                            payButton.setText(openFailedLabel);
                            ColorUtil.applyButtonStyle(payButton, 7);

                        } else if (status.equals("3")) {
                            // 开卡中
                            payButton.setText(refreshLabel);
                            // With the refresh text on the button, the next tap queries the status
                            // again.
                            ColorUtil.applyButtonStyle(payButton, 12);
                            showTipDialog(markWords);
                        }
                    }

                } else {
                    // A failed query leaves statusQueryState not equal to 1, so a pending delayed
                    // message will query again.
                    statusQueryState = -1;
                    handleError(1, url, response);
                }
            }
        }

    };

    /**
     * Sorts a city's cinemas nearest first, with ties broken by name; for example distances 500
     * and 1200 compare negative, so 500 comes first.
     */
    Comparator<CinemaData> cinemaComparator = new Comparator<CinemaData>() {
        @Override
        public int compare(CinemaData o1, CinemaData o2) {
            return compareCinemas(o1, o2);
        }

        public int compareCinemas(CinemaData o1, CinemaData o2) {
            // Orders by distance, then by name; both equal gives 0. The subtraction of two int
            // distances cannot overflow for realistic city distances.
            return o1.distanceMe != o2.distanceMe ? o1.distanceMe - o2.distanceMe : !o1.name.equals(o2.name) ? o1.name.compareTo(o2.name) : 0;
        }
    };

    /**
     * 会员卡特权的适配
     */
    class PrivilegeAdapter extends BaseAdapter {
        /**
         * Lists the card's privileges; getItem and getItemId both return the position rather than
         * the privilege.
         */
        public PrivilegeAdapter(List<PrivilegeOnLine> privileges) {
            this.privileges = privileges;
        }

        private List<PrivilegeOnLine> privileges;

        @Override
        public int getCount() {
            return privileges.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when there is none to reuse, then rebinds every view below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_online_details_tequan_item, parent, false);
            }

            CircleImageView iconImage = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_feature_name);
            TextView desc = (TextView) convertView.findViewById(R.id.expand_text_view);
            View dividerView = convertView.findViewById(R.id.view_divider);
            PrivilegeOnLine item = privileges.get(position);

            if (item != null) {
                nameText.setText(item.name);
                desc.setText(item.desc);

                // The id picks one of four icons; any other id leaves whatever icon the row
                // already had.
                if (item.id.equals("1")) {
                    iconImage.setImageResource(R.drawable.bangding_icon_guanying);

                } else if (item.id.equals("2")) {
                    iconImage.setImageResource(R.drawable.bangding_icon_goupiao);

                } else if (item.id.equals("3")) {
                    iconImage.setImageResource(R.drawable.bangding_icon_meishi);

                } else if (item.id.equals("4")) {
                    iconImage.setImageResource(R.drawable.bangding_icon_libao);
                }
            }

            // 判断分割线是否显示
            if (position == getCount() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

}
