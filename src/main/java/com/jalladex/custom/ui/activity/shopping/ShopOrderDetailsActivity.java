/*
 * Shows one shop order fetched from the server and lets the user refresh it, ask for a refund,
 * save the screen as an image or open its pickup code full screen. initData takes the Order from
 * the intent and sends the detail query. The shared requestCallback tells responses apart by url:
 * an order result is parsed into orderResult and drawn through updateOrderView, and a successful
 * refund triggers a new query. updateOrderView sets the buttons, status, text rows, codes, refund
 * state and goods list in a fixed order, and later steps can change views that earlier steps
 * already set. The click handlers read orderResult and ticketCode, which the last result leaves
 * behind.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cinema.GoodsAdapter;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.net.entity.ShopOrderResult;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;

import common.DisplayUtils;
import common.Logger;
import common.PriceFormatter;
import common.ToastUtil;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShopOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These bitmaps hold the last drawn QR code and bar code; each successful updateCodes replaces
     * both.
     */
    Bitmap           qrBitmap;
    Bitmap           yiweimaBitmap;

    private TextView remindText2;
    private TextView clickText;
    private TextView serialText;
    private TextView statusText;
    private TextView orderNumText;
    private TextView remindText;
    private TextView codeText;
    private ImageView codeImage;
    private ImageView yiweimaImage;
    private TextView addressText;
    private TextView timeText;
    private TextView orderTimeText;
    private TextView mobileText;
    private ListView goodsList;
    private TextView returnTicketText;
    private TextView allPriceLeftText;
    private TextView allPriceValueText;
    private ImageView arrowImage;
    private Order order;
    private ScrollView scrollView;
    private TextView refreshText;
    private TextView cancelText;

    private LinearLayout payingLayout;
    private TextView saveText;

    private LinearLayout ticketLayout, orderLayout, serialLayout, remindLayout;

    /**
     * Holds the FLAG extra. The value "2" makes leaving the screen call Navigator.goBack with 2
     * before finishing.
     */
    private String flag;
    /**
     * Passed to the full-screen code view. It keeps its initial value until a result arrives and
     * updateOrderView copies ticket_code into it.
     */
    String ticketCode = "code";

    @Override
    protected int getLayoutId() {
        return R.layout.shop_order_details;
    }

    @Override
    protected void initViews() {
        remindLayout = (LinearLayout) findViewById(R.id.ll_remind);
        remindText2 = (TextView) findViewById(R.id.tv_remind2);
        serialLayout = (LinearLayout) findViewById(R.id.ll_xuliehao_top);
        serialText = (TextView) findViewById(R.id.tv_xulehao_white);
        clickText = (TextView) findViewById(R.id.tv_click);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        remindText = (TextView) findViewById(R.id.tv_remind);
        codeText = (TextView) findViewById(R.id.tv_order_code);
        orderLayout = (LinearLayout) findViewById(R.id.li_oder);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        yiweimaImage = (ImageView) findViewById(R.id.iv_yiweima_code);
        ticketLayout = (LinearLayout) findViewById(R.id.li_qupiaoma);
        addressText = (TextView) findViewById(R.id.tv_address);
        timeText = (TextView) findViewById(R.id.tv_time);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        goodsList = (ListView) findViewById(R.id.lv_shop_list);
        returnTicketText = (TextView) findViewById(R.id.tv_return_ticket);
        allPriceLeftText = (TextView) findViewById(R.id.tv_all_price_left);
        allPriceValueText = (TextView) findViewById(R.id.tv_all_price_value);
        arrowImage = (ImageView) findViewById(R.id.tv_jiantou);
        scrollView = (ScrollView) findViewById(R.id.sc);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        payingLayout = (LinearLayout) findViewById(R.id.re_paying);
        saveText = (TextView) findViewById(R.id.tv_save);

        refreshText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        yiweimaImage.setOnClickListener(this);
        codeImage.setOnClickListener(this);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Save and refresh take style index 12, while cancel uses the one-argument form.
        ColorUtil.applyButtonStyle(saveText, 12);
        ColorUtil.applyButtonStyle(refreshText, 12);
        ColorUtil.applyButtonStyle(cancelText);
    }

    @Override
    protected void initData() {
        // The order must be present, because queryOrder reads its order_num and order_type on
        // every query and updateButtons writes the status back into it.
        order = (Order) getIntent().getSerializableExtra("ORDER");
        flag = getIntent().getStringExtra("FLAG");
        // The indicator shown here is hidden by the callback on each path of the order-result
        // response: success, a parse or draw exception, and failure.
        showLoading();
        queryOrder(1);
    }

    private void queryOrder(int count) {
        // The first load, the refresh button and a successful refund all come through here, and
        // every query passes "ticket" with the order's own type.
        CinemaApi.getOrderDetail(order.order_num, "ticket", order.order_type, requestCallback);
    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle("订单详情");
        titleBar.setHomeBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish runs on every path; only with FLAG "2" is Navigator.goBack called first.
        if (flag.equals("2")) {
            Navigator.goBack(this, 2);
        }
        finish();
    }

    /**
     * Responses are routed by comparing url with two fixed addresses. The order-result address
     * redraws the screen, and the refund address queries the order again on success so the new
     * status is drawn. Responses from any other url are ignored.
     */
    private HttpClient.ResponseListener requestCallback = new HttpClient.ResponseListener() {
                                                            @Override
                                                            public void onResponse(String url,
                                                                         ApiResponse response) {
                                                                if (url.equals("http://api.cinema.example/order/get-my-order-result")) {
                                                                    if (response.isSuccess()) {
                                                                        try {
                                                                            Logger.e("mOrderResult",
                                                                                    response.data + "");
                                                                            // Any error page is hidden before parsing, so a
                                                                            // later success replaces an earlier failure view.
                                                                            hideErrorPage(null);
                                                                            // The result is assigned before updateOrderView
                                                                            // runs. An exception thrown while parsing or drawing
                                                                            // hides the loading indicator and says the load
                                                                            // failed; the screen may be left partly updated.
                                                                            orderResult = JsonUtils
                                                                                    .fromJson(response.data,
                                                                                            ShopOrderResult.class);
                                                                            updateOrderView();
                                                                            hideLoading();
                                                                        } catch (Exception e) {
                                                                            hideLoading();
                                                                            ToastUtil.show(ShopOrderDetailsActivity.this, R.string.error_page_default);
                                                                            e.printStackTrace();
                                                                        }

                                                                    } else {
                                                                        hideLoading();
                                                                        // Code 205 goes to handleErrorCode(false, 15). Other
                                                                        // failures show the server message only when it is
                                                                        // non-empty, so a failure without a message only
                                                                        // hides the indicator.
                                                                        if (response.code == 205) {
                                                                            handleErrorCode(false, 15);
                                                                        } else {
                                                                            if ((response != null)
                                                                                    && (!TextUtils
                                                                                            .isEmpty(response.message))) {
                                                                                ToastUtil.show(ShopOrderDetailsActivity.this,
                                                                                        response.message);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (url
                                                                        .equals("http://api.cinema.example/order/refund")) {
                                                                    // The indicator shown by the refund dialog is hidden
                                                                    // here, and the follow-up query after a successful
                                                                    // refund runs without one.
                                                                    hideLoading();
                                                                    if (response.isSuccess()) {
                                                                        Logger.e("mOrderResult",
                                                                                " "
                                                                                        + response.data);
                                                                        queryOrder(1);
                                                                    } else {
                                                                        if (response.code == 205) {
                                                                            handleErrorCode(false, 15);
                                                                        } else {
                                                                            if ((response != null)
                                                                                    && (!TextUtils
                                                                                            .isEmpty(response.message))) {
                                                                                ToastUtil.show(ShopOrderDetailsActivity.this,
                                                                                        response.message);
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        };

    /**
     * Holds the last parsed order result and stays null until the first success. The cancel dialog
     * reads its refund settings for the prompt and its order number for the refund.
     */
    private ShopOrderResult orderResult;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // The refresh button shows the indicator and sends the same query as the first
                // load.
                showLoading();
                queryOrder(1);
                break;
            case R.id.tv_cancel:
                // The dialog prompt falls back to a fixed text when there is no result yet or the
                // result has no refund settings.
                if (null != order) {
                    String title = "";
                    if ((orderResult != null) && (orderResult.refund_settings != null)) {
                        title = orderResult.refund_settings.dialog_message;
                    } else {
                        title = "您是否退货";
                    }
                    DialogUtil.showDialog(this, 0,
                            getString(R.string.warm_tip), title,
                            0,
                            new DialogUtil.DialogListener() {
                                @Override
                                public void onPositive(int dialogId) {
                                    // The refund request uses the order number from orderResult,
                                    // and its response is handled by the refund branch of
                                    // requestCallback.
                                    showLoading();
                                    CinemaApi
                                            .refundOrder(orderResult.order_num,
                                                    requestCallback);
                                }

                                @Override
                                public void onNegative(int dialogId) {

                                }

                                @Override
                                public void onCancel(int dialogId) {
                                }

                            });
                }
                break;
            case R.id.tv_save:
                // Captures the whole scroll view as an image. The success toast and a media scan,
                // so the image appears in the gallery, follow only a non-empty path.
                String imagePath = TextStyleUtil.captureView(scrollView, getResources()
                        .getString(R.string.app_name));
                Logger.e(TAG, " fname = " + imagePath);
                if (StringUtils.isNotEmpty(imagePath)) {
                    ToastUtil.show(this, getString(R.string.save_image_succeed));
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(imagePath));
                    scanIntent.setData(uri);
                    sendBroadcast(scanIntent);
                }
                break;
            // The QR image opens the detail view with "2" and the bar code with "1"; both pass the
            // current ticketCode.
            case R.id.iv_code:
                Navigator.openCodeDetail(this, "2", ticketCode);
                break;
            case R.id.iv_yiweima_code:
                Navigator.openCodeDetail(this, "1", ticketCode);
                break;
        }
    }

    public void updateOrderView() {
        Logger.e(TAG, " mOrderResult = " + orderResult);
        // Nothing is drawn until a result has been parsed.
        if (orderResult != null) {
            // Buttons go first so that updateRefund, which runs later, decides whether cancel is
            // visible.
            updateButtons();
            updateStatus();
            orderNumText.setText("订单号 ：" + orderResult.order_num);
            TextStyleUtil.setPriceText(allPriceValueText, StringUtils.formatPrice(orderResult.total_amount));

            TextStyleUtil
                    .setLabelText(orderTimeText,
                            "下单时间 ："
                                    + StringUtils.formatTime(orderResult.create_time));
            TextStyleUtil.setLabelText(orderTimeText,
                    "下单时间 ："
                            + orderResult.create_time);
            codeText.setText("取货码 ：" + orderResult.ticket_code);
            // The value "0" labels the order as collected at the front desk, and the time row
            // appears only when delivery_time is non-empty. Any other value shows the delivery
            // location, time and phone rows.
            if (orderResult.is_delivery.equals("0")) {
                TextStyleUtil.setLabelText(addressText, "配送方式 ：" + "前台自取");
                timeText.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(orderResult.delivery_time)) {
                    timeText.setVisibility(View.VISIBLE);
                    TextStyleUtil.setLabelText(timeText, "自取时间 ：" + orderResult.delivery_time);
                }
                TextStyleUtil.setLabelText(mobileText, "联系电话 ：" + orderResult.mobile);
                remindText.setText("请凭取货码或二维码至前台取货");
            } else {
                timeText.setVisibility(View.VISIBLE);
                mobileText.setVisibility(View.VISIBLE);
                remindText.setText("如需提前取餐，请凭取货码或二维码至影院前台取餐");
                TextStyleUtil.setLabelText(addressText, "送餐位置 ：" + orderResult.delivery_location);
                TextStyleUtil.setLabelText(timeText, "送餐时间 ：" + orderResult.delivery_time);
                TextStyleUtil.setLabelText(mobileText, "联系电话 ：" + orderResult.mobile);
            }
            // ticketCode must be set before updateCodes, which reads the field rather than the
            // result.
            ticketCode = orderResult.ticket_code;
            updateCodes();
            // updateRefund sets the cancel button's visibility on every path, so its choice
            // overrides whatever updateButtons set.
            updateRefund();

            if ((orderResult.goods_detail != null) && (orderResult.goods_detail.size() > 0)) {
                int goodsCount = orderResult.goods_detail.size();
                // group the goods by their pickup code
                HashMap<String, List<OrderGoods>> items = new HashMap<String, List<OrderGoods>>();
                // The first pass creates one empty list for each distinct non-empty code. A
                // repeated code replaces its list while that list is still empty, so splitCount
                // ends up as the number of distinct codes.
                for (int i = 0; i < goodsCount; i++) {
                    OrderGoods goods = orderResult.goods_detail.get(i);
                    if (StringUtils.isNotEmpty(goods.code)) {
                        items.put(goods.code, new ArrayList<OrderGoods>());
                    }
                }

                // Example: codes A, B, A and an empty code give groups A=[g0,g2] and B=[g1], so
                // splitCount is 2. shopGoods is then the two groups followed by g3, and the remind
                // row shows separate_message.
                int splitCount = items.size();

                if (splitCount > 0) {
                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoods goods = orderResult.goods_detail.get(i);
                        if (StringUtils.isNotEmpty(goods.code) && items.containsKey(goods.code)) {
                            items.get(goods.code).add(goods);
                        }
                    }

                    List<OrderGoods> shopGoods = new ArrayList<OrderGoods>();
                    Iterator<String> it = items.keySet().iterator();

                    // The groups follow the HashMap's iteration order, not the order in which
                    // their codes first appear in goods_detail.
                    while (it.hasNext()) {
                        shopGoods.addAll(items.get(it.next()));
                    }
                    // goods without a code follow the grouped ones
                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoods goods = orderResult.goods_detail.get(i);
                        if (StringUtils.isEmpty(goods.code)) {
                            shopGoods.add(goods);
                        }
                    }

                    // One code shows the serial layout, while several codes show the remind row
                    // with the server's separate_message.
                    if (splitCount == 1) {
                        remindLayout.setVisibility(View.GONE);
                        serialLayout.setVisibility(View.VISIBLE);

                    } else {
                        remindLayout.setVisibility(View.VISIBLE);
                        remindText2.setText(orderResult.separate_message);
                        serialLayout.setVisibility(View.GONE);
                    }

                    goodsList.setAdapter(new GoodsAdapter(this, shopGoods, true));
                } else {
                    // When no goods carry a code, the original list is shown as it is, with the
                    // adapter flag set to false and the serial text visible.
                    remindLayout.setVisibility(View.GONE);
                    serialLayout.setVisibility(View.VISIBLE);
                    serialText.setVisibility(View.VISIBLE);
                    goodsList.setAdapter(new GoodsAdapter(this, orderResult.goods_detail, false));
                }
                TextStyleUtil.setListViewHeight(goodsList);
            } else {
                // A null or empty goods_detail hides the list.
                goodsList.setVisibility(View.GONE);
            }
        }
    }

    private void updateCodes() {
        // A non-empty code is drawn as a 130 by 130 dp QR code and a 320 by 75 dp bar code.
        if (StringUtils.isNotEmpty(ticketCode)) {
            codeImage.setVisibility(View.VISIBLE);
            yiweimaImage.setVisibility(View.VISIBLE);
            try {
                qrBitmap = TextStyleUtil.createQrCode(ticketCode, DisplayUtils.dp2px(this, 130),
                        DisplayUtils.dp2px(this, 130));
                codeImage.setImageBitmap(qrBitmap);
                yiweimaBitmap = TextStyleUtil.createBarCode(ticketCode,
                        DisplayUtils.dp2px(this, 320), DisplayUtils.dp2px(this, 75));
                yiweimaImage.setImageBitmap(yiweimaBitmap);
                codeImage.setVisibility(View.VISIBLE);
                yiweimaImage.setVisibility(View.VISIBLE);
                clickText.setVisibility(View.VISIBLE);
            } catch (WriterException e) {
                e.printStackTrace();
                codeImage.setVisibility(View.GONE);
                yiweimaImage.setVisibility(View.GONE);
                clickText.setVisibility(View.GONE);
            }
        } else {
            codeImage.setVisibility(View.GONE);
            yiweimaImage.setVisibility(View.GONE);
            clickText.setVisibility(View.GONE);
        }
    }

    private void updateStatus() {
        if (orderResult != null) {
            String statusDesc = "订单状态 ：" + orderResult.delivery_status_desc;
            // The fixed label's full-width colon sits at index 5, so the grey span covers 0 to 6
            // and theme color 12 covers index 6 to the end. indexOf finds the label's colon first,
            // so a colon inside the description does not move the split.
            int index = statusDesc.indexOf("：");
            SpannableString spanString = new SpannableString(statusDesc);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#8b8b8b")), 0,
                    index + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(
                    new ForegroundColorSpan(ColorUtil.getColor(12)), index + 1,
                    statusDesc.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            statusText.setText(spanString);
            String status = orderResult.delivery_status_code;

            if (StringUtils.isNotEmpty(status)
                    && (!status.equals("1")) && (!status.equals("2"))
                    && (!status.equals("3")) && (!status.equals("4"))
                    && (!status.equals("5"))
                    && status.equals("6")) {
            }
        }
    }

    private void updateButtons() {
        if (orderResult != null) {
            // The status is copied back into the Order taken from the intent.
            order.order_status = orderResult.order_status;
            // Each order status value sets which of save, cancel and refresh are shown.
            // Values not listed here leave the buttons as they are. Status 1 and 7 do not touch
            // cancel, which updateRefund sets later.
            int status = PriceFormatter.toInt(orderResult.order_status);

            // Statuses 3 and 8 show refresh alone, while 1, 2, 4, 7 and 9 show save and hide
            // refresh.
            if (status == 3) {
                saveText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                refreshText.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                hideLoading();
                saveText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
            } else if ((status == 2) || (status == 4)) {

                hideLoading();
                saveText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
            } else if (status == 7) {

                hideLoading();
                saveText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                // Status 7 also tells the app that the refund succeeded.
                sendEvent("REFUNDSUCCESS", 0, null);
            } else if (status == 9) {

                hideLoading();
                saveText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
            } else if (status == 8) {
                saveText.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                refreshText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateRefund() {
        // A non-empty server message is shown in its own row; otherwise that row is hidden.
        if (StringUtils.isNotEmpty(orderResult.message)) {
            returnTicketText.setVisibility(View.VISIBLE);
            returnTicketText.setText(orderResult.message);
        } else {
            returnTicketText.setVisibility(View.GONE);
        }
        // Cancel is visible only when refund settings exist, refund is "1" and order_can_refund is
        // "1"; every other case hides it.
        if (orderResult.refund_settings != null && StringUtils.isNotEmpty(orderResult.refund_settings.refund)) {
            if (orderResult.refund_settings.refund.equals("1")) {
                if (orderResult.refund_settings.order_can_refund.equals("1")) {
                    cancelText.setVisibility(View.VISIBLE);
                } else {
                    cancelText.setVisibility(View.GONE);
                }
            } else {
                cancelText.setVisibility(View.GONE);

            }
        } else {
            cancelText.setVisibility(View.GONE);
        }

    }
}
