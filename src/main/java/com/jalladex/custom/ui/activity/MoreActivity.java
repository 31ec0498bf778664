/*
 * Shows a pull-to-refresh list of extra goods for a cinema order, seeded with the first page
 * passed in the launching Intent and extended page by page through CinemaApi.getGoodsList.
 * Pull-down reloads page 1 and resets the paging counter and the goods subtotal, while pull-up
 * appends the next page until pageCount is passed. Prices and counts live in static fields of
 * OrderConfirmActivity, and the static updateTotalPrice recomputes the shown total from them
 * through the static orderTotalView, so it can only run after initViews has assigned that view. On
 * confirm, every list entry with a nonzero quantity is copied into
 * OrderConfirmActivity.selectedMaipinList before the activity closes, and each network callback
 * ends by running RefreshCompleteTask to clear the refresh state.
 */
package com.jalladex.custom.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.CinemaApi;
import net.ApiResponse;
import net.HttpClient;

import app.cinema.MaipinAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.MaipinInfos;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.order.payment.JsonUtils;
import app.order.payment.StringUtils;

import common.ToastUtil;
import common.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView moreListView;
    /**
     * Parsed from the "PAGENUM" extra in initViews and compared against pageIndex on every
     * pull-up.
     */
    private int pageCount;// 总共的列表页数
    private int pageIndex = 2;// 记录上拉加载时观影商品的列表页
    private Intent intent;
    private TextView confirmButton;
    /**
     * Static so the static updateTotalPrice can write to it; it points to the view of whichever
     * instance last ran initViews.
     */
    public static TextView orderTotalView;
    private String cinemaId;
    private MaipinAdapter listAdapter;
    private boolean isMember;
    private String goodsName;
    private maipinInfo selectedGoods;
    /** 记录观影商品列表的集合，已选商品信息存储在全局变量 {@link OrderConfirmActivity#selectedMaipinList} */
    public static List<maipinInfo> maipinList = new ArrayList<>();
    private String refundMessage;
    public static TextView priceDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_more);
        // --------------设定Activity窗口动画 start--------------
        // 获取主题中定义的默认Activity切换动画
        TypedArray windowAnimationStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        // Falls back to 0 when the theme defines no window animation style.
        int windowAnimationStyleResId = windowAnimationStyle.getResourceId(0, 0);
        windowAnimationStyle.recycle();
        // 获取主题中定义的Activity动画
        TypedArray animations = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        // Both ids are 0 when the style lacks the attribute, and overridePendingTransition treats
        // 0 as no animation.
        closeEnterAnimRes = animations.getResourceId(0, 0);
        closeExitAnimRes = animations.getResourceId(1, 0);
        // 回收TypedArray
        animations.recycle();
        // --------------设定Activity窗口动画 end--------------
        initViews();
    }

    /**
     * Declared after onCreate but filled there; finish reads them to play the theme's close
     * animation.
     */
    protected int closeEnterAnimRes;
    protected int closeExitAnimRes;

    /**
     * 初始化页面的显示
     */
    public void initViews() {
        intent = getIntent();
        // Integer.parseInt throws NumberFormatException if the extra is missing or not a whole
        // number, so the caller must always supply it.
        pageCount = Integer.parseInt(intent.getStringExtra("PAGENUM"));
        cinemaId = intent.getStringExtra("CINEMAID");
        goodsName = intent.getStringExtra("GOODSNAME");
        refundMessage = intent.getStringExtra("refund_message");
        isMember = intent.getBooleanExtra("isMember", false);
        moreListView = (PullToRefreshListView) findViewById(R.id.morelv);
        // Empties whatever the static list held from an earlier opening before the field is
        // pointed at the list carried by the Intent.
        if (maipinList != null && maipinList.size() != 0) {
            maipinList.clear();
        }
        maipinList = (ArrayList<maipinInfo>) intent.getSerializableExtra("MoreList");
        listAdapter = new MaipinAdapter(this, maipinList, 1);
        listAdapter.isMember = isMember;
        moreListView.setAdapter(listAdapter);
        // BOTH turns on pull-down and pull-up, so both listener methods below can fire.
        moreListView.setMode(PullToRefreshBase.Mode.BOTH);
        moreListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page "1" goes to firstPageCallback, which replaces the list instead of
                // appending.
                CinemaApi.getGoodsList(cinemaId, "1", firstPageCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 is loaded by the caller, so pageIndex starts at 2 and paging stops once
                // it passes pageCount; with pageCount 3, pages 2 and 3 load and the third pull-up
                // shows the "no more" toast.
                if (pageCount == 1 || pageIndex >= pageCount + 1) {
                    Toast.makeText(MoreActivity.this, "没有更多" + goodsName, Toast.LENGTH_SHORT).show();
                    // No request is made on this path, so the refresh state has to be ended here
                    // or the spinner would stay visible.
                    new RefreshCompleteTask().execute();
                } else {
                    // pageIndex is only advanced in nextPageCallback on success, so a failed
                    // request asks for the same page on the next pull-up.
                    CinemaApi.getGoodsList(cinemaId, String.valueOf(pageIndex), nextPageCallback);
                }
            }
        });
        orderTotalView = (TextView) findViewById(R.id.ordertotal);
        confirmButton = (TextView) findViewById(R.id.moreconfrm);
        confirmButton.setOnClickListener(this);
        priceDetailView = (TextView) findViewById(R.id.morepricedetail);
        // This text is replaced at once by updateTotalPrice below, which computes the full order
        // total.
        orderTotalView.setText("¥" + StringUtils.formatPrice(intent.getStringExtra("ORDERPRICE")));
        // An absent refund message leaves the detail line blank rather than showing stale text.
        if (refundMessage != null) {
            priceDetailView.setText(refundMessage);
        } else {
            priceDetailView.setText("");
        }
        if (OrderConfirmActivity.maipinPrice == 0 && OrderConfirmActivity.handleFee == 0) {}
        // Requires orderTotalView to have been found first, since updateTotalPrice writes straight
        // to it.
        updateTotalPrice();
    }

    /**
     * 首页请求结果回调
     */
    private HttpClient.ResponseListener firstPageCallback = new HttpClient.ResponseListener() {
        @Override
        public void onResponse(String url, ApiResponse result) {
            if (result.isSuccess()) {
                // 列表数据解析
                MaipinInfos goodsPage = JsonUtils.fromJson(result.data, MaipinInfos.class);
                List<maipinInfo> goods_data = goodsPage.goods_data;
                // Clears in place rather than assigning a new list, so the adapter keeps the same
                // list reference.
                if (maipinList != null && maipinList.size() != 0) {
                    maipinList.clear();
                }
                // Each parsed entry is copied into a fresh object with its quantity set to 0,
                // discarding any selection the user made before refreshing.
                for (int i = 0; i < goods_data.size(); i++) {
                    maipinInfo d = new maipinInfo();
                    d.setMaipinId(goods_data.get(i).getMaipinId());
                    d.setMaipinNameStr(goods_data.get(i).getMaipinNameStr());
                    d.setMaipinTypeStr(goods_data.get(i).getMaipinTypeStr());
                    d.setMaipinPriceStr(goods_data.get(i).getMaipinPriceStr());
                    d.member_price = goods_data.get(i).member_price;
                    d.nonmember_price = goods_data.get(i).nonmember_price;
                    d.setMaipinYuanJiaStr(goods_data.get(i).getMaipinYuanJiaStr());
                    d.setPicUrl(goods_data.get(i).getPicUrl());
                    d.setGoods_alias(goods_data.get(i).getGoods_alias());
                    d.setOver_inventory_sell_flag(goods_data.get(i).getOver_inventory_sell_flag());
                    d.setGoods_inventory(goods_data.get(i).getGoods_inventory());
                    d.setMaipinShu(0);
                    maipinList.add(d);
                }
                // 刷新列表适配器
                listAdapter.notifyDataSetChanged();
                // Page 1 is now loaded, so the next pull-up asks for page 2 again.
                pageIndex = 2;
                // 全局变量
                OrderConfirmActivity.moreMaipinCount = 0;
                OrderConfirmActivity.maipinPrice = 0;
                orderTotalView.setText("¥" + StringUtils.formatPrice(String.valueOf(OrderConfirmActivity.moviePrice)));
                updateTotalPrice();
                // 结束刷新状态
                new RefreshCompleteTask().execute();
            } else {
                // 通知用户
                ToastUtil.show(getApplicationContext(), result.message);
                // The refresh state is ended on failure too, otherwise the list would stay in its
                // refreshing pose.
                new RefreshCompleteTask().execute();
            }
        }
    };

    /**
     * 滑动列表时刷新数据的请求结果回调
     */
    private HttpClient.ResponseListener nextPageCallback = new HttpClient.ResponseListener() {
        @Override
        public void onResponse(String url, ApiResponse result) {
            if (result.isSuccess()) {
                MaipinInfos goodsPage = JsonUtils.fromJson(result.data, MaipinInfos.class);
                List<maipinInfo> goods_data = goodsPage.goods_data;
                // Unlike the first-page callback, entries are appended to the existing list with
                // quantity 0.
                for (int i = 0; i < goods_data.size(); i++) {
                    maipinInfo d = new maipinInfo();
                    d.setMaipinId(goods_data.get(i).getMaipinId());
                    d.setMaipinNameStr(goods_data.get(i).getMaipinNameStr());
                    d.setMaipinTypeStr(goods_data.get(i).getMaipinTypeStr());
                    d.setMaipinPriceStr(goods_data.get(i).getMaipinPriceStr());
                    d.member_price = goods_data.get(i).member_price;
                    d.nonmember_price = goods_data.get(i).nonmember_price;
                    d.setMaipinYuanJiaStr(goods_data.get(i).getMaipinYuanJiaStr());
                    d.setGoods_alias(goods_data.get(i).getGoods_alias());
                    d.setPicUrl(goods_data.get(i).getPicUrl());
                    d.setOver_inventory_sell_flag(goods_data.get(i).getOver_inventory_sell_flag());
                    d.setGoods_inventory(goods_data.get(i).getGoods_inventory());
                    d.setMaipinShu(0);
                    maipinList.add(d);
                }
                // 刷新数据
                listAdapter.notifyDataSetChanged();
                // Advanced only after a successful load, so the next pull-up requests the
                // following page.
                pageIndex++;
                // 结束刷新状态
                new RefreshCompleteTask().execute();
            } else {
                // 通知用户
                ToastUtil.show(getApplicationContext(), result.message);
                new RefreshCompleteTask().execute();
            }
        }
    };

    /**
     * 更新价格显示
     */
    public static void updateTotalPrice() {
        // Logged at error level regardless of the value.
        Logger.e("setTicketPrice", " -----------handle_fee = " + OrderConfirmActivity.handleFee);
        String maipinPriceStr = StringUtils.formatPrice(String.valueOf(OrderConfirmActivity.maipinPrice));
        String handleFeeStr = StringUtils.formatPrice(String.valueOf(OrderConfirmActivity.handleFee));
        String couponTotalSubsidyStr = StringUtils.formatPrice(String.valueOf(OrderConfirmActivity.couponTotalSubsidy));
        // 判断价格信息是否需要重置默认值
        if (handleFeeStr.equals("0") && StringUtils.isNotEmpty(maipinPriceStr) && maipinPriceStr.equals("0") && StringUtils.isNotEmpty(couponTotalSubsidyStr)
                && couponTotalSubsidyStr.equals("0")) {
        }
        // Total is goods subtotal + handling fee + service fee + (movie price − coupon subsidy);
        // with 30, 2, 3, 45.5 and 10.1 the steps give 32, 35, 35.4 and finally 70.4.
        double orderPrice = add(add(add(OrderConfirmActivity.maipinPrice, OrderConfirmActivity.handleFee), OrderConfirmActivity.totalServiceFee),
                subtract(OrderConfirmActivity.moviePrice, OrderConfirmActivity.couponTotalSubsidy));
        orderTotalView.setText("¥" + StringUtils.formatPrice(String.valueOf(orderPrice)));
    }

    public static double add(double a, double b) {
        // Double.toString yields the shortest decimal form, so the sum is exact in decimal: 0.1 +
        // 0.2 gives 0.3 instead of 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double subtract(Number a, Number b) {
        // Converts through Double.toString for the same reason as add, so 45.5 - 10.1 gives 35.4.
        return new BigDecimal(Double.toString(a.doubleValue())).subtract(new BigDecimal(Double.toString(b.doubleValue()))).doubleValue();
    }

    public void doNothing() {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches no child view consumed; the screen closes only when no extra goods are
        // counted, and the event is always consumed.
        if (OrderConfirmActivity.moreMaipinCount == 0) {
            this.finish();
        }
        return true;
    }

    // ----------------------- 重写Activity动画方法 start----------------------------
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish directly for the theme's close
        // animations read in onCreate to apply.
        overridePendingTransition(closeEnterAnimRes, closeExitAnimRes);
    }
    // ----------------------- 重写Activity动画方法 end----------------------------

    @Override
    public void onBackPressed() {
        // super is not called, so Back never runs the default behaviour and does nothing while
        // extra goods are counted.
        if (OrderConfirmActivity.moreMaipinCount == 0) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreconfrm) {
            // With no extra goods counted the screen simply closes, leaving selectedMaipinList as
            // it was.
            if (OrderConfirmActivity.moreMaipinCount == 0) {
                this.finish();
            } else {
                // The selection is rebuilt from scratch on each confirm, so it holds only entries
                // whose quantity is nonzero at this moment.
                OrderConfirmActivity.selectedMaipinList.clear();
                for (int i = 0; i < maipinList.size(); i++) {
                    if (maipinList.get(i).getMaipinShu() != 0) {
                        // Each selected entry is a new copy including its quantity, so later
                        // changes to maipinList do not alter the stored selection.
                        selectedGoods = new maipinInfo();
                        selectedGoods.setMaipinId(maipinList.get(i).getMaipinId());
                        selectedGoods.setMaipinNameStr(maipinList.get(i).getMaipinNameStr());
                        selectedGoods.setMaipinTypeStr(maipinList.get(i).getMaipinTypeStr());
                        selectedGoods.setMaipinPriceStr(maipinList.get(i).getMaipinPriceStr());
                        selectedGoods.member_price = maipinList.get(i).member_price;
                        selectedGoods.nonmember_price = maipinList.get(i).nonmember_price;
                        selectedGoods.setMaipinYuanJiaStr(maipinList.get(i).getMaipinYuanJiaStr());
                        selectedGoods.setMaipinShu(maipinList.get(i).getMaipinShu());
                        selectedGoods.setPicUrl(maipinList.get(i).getPicUrl());
                        selectedGoods.setOver_inventory_sell_flag(maipinList.get(i).getOver_inventory_sell_flag());
                        selectedGoods.setGoods_inventory(maipinList.get(i).getGoods_inventory());
                        selectedGoods.setGoods_alias(maipinList.get(i).getGoods_alias());
                        OrderConfirmActivity.selectedMaipinList.add(selectedGoods);
                        pageIndex++;
                    }
                }
                // Closes with the close animation once the selection has been stored for
                // OrderConfirmActivity.
                this.finish();
            }
        }
    }

    /** 短暂延时后结束列表的刷新状态 */
    private class RefreshCompleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The 300 ms wait runs on a background thread, so the UI stays responsive while
                // the refresh indicator remains visible.
                Thread.sleep(300);
            } catch (InterruptedException e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where the list view may be touched.
            finishRefresh(result);
        }

        protected void finishRefresh(Void result) {
            moreListView.onRefreshComplete();
        }
    }
}
