/*
 * Shows the goods of the currently cached cinema in a pull-to-refresh grid, one page at a time,
 * under a header that carries the cinema name, the goods categories and a goods title. The first
 * load and both pull gestures go through loadPage, which records the page in pageIndex and sends
 * one request. A single callback then reads pageIndex to decide whether the response replaces or
 * extends the shared foods list. Broadcasts about cinema, card or login changes only set
 * needReload, and the reload itself runs in onResume.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import app.cinema.ShopListAdapter;

import app.order.payment.JsonUtils;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.HeaderGridView;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshGridView;
import com.jalladex.custom.ui.widget.navigation.TitleBar;

import common.Logger;
import common.ToastUtil;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity {

    TitleBar               navigationBar;

    private PullToRefreshGridView gridView;
    private ShopListHeader        header;

    private ShopListAdapter adapter;

    /**
     * This is the same list instance the adapter is built on, so it is cleared and refilled in
     * place and the adapter is only notified.
     */
    private List<FoodBean> foods;

    private CinemaData cinema;

    /**
     * Page of the last request, starting at 1. The callback reads this field rather than the
     * request, so a response replaces the list when it is 1 and appends when it is higher.
     */
    private int     pageIndex   = 1;

    /**
     * Set by broadcasts that may arrive while the screen is paused; onResume consumes it with one
     * full reload from page 1.
     */
    private boolean needReload;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_list;
    }

    @Override
    protected void initViews() {
        gridView = (PullToRefreshGridView) findViewById(R.id.lv_shop_list);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Pull-down restarts at page 1; its response clears the list, restores pull-up and
                // reloads the categories.
                pageIndex = 1;
                loadPage(1, pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Advances before the request, so the callback sees a value above 1 and appends.
                // On an empty page the index stays advanced, and pull-up is disabled in the
                // callback; a failed page steps it back.
                pageIndex ++;
                loadPage(0, pageIndex);
            }
        });
    }

    @Override
    protected void initData() {
        // The cinema must be read before the first loadPage, which sends cinema.id. The header is
        // also built before that call, because the callback writes categories and the goods title
        // into it.
        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        
        header = new ShopListHeader(this);
        gridView.getRefreshableView().addHeaderView(header.headerView);

        navigationBar = new TitleBar(this, findViewById(R.id.rl_shop_title));
        navigationBar.setHomeAsUp(this);

        loadPage(-1, 1);
        updateTitle();
    }

    private void updateTitle() {
        header.cinemaNameText.setText(cinema.name);
    }

    // mode -1 is the initial load and shows the loading indicator
    private void loadPage(int mode, int page) {
        if (mode == -1) {
            showLoading();
        }
        // Recording the page here keeps pageIndex in step for the callback, even when the caller
        // passes a literal 1.
        pageIndex = page;
        CinemaApi.getShopGoods(cinema.id, page, requestCallback);
    }

    private HttpClient.ResponseListener requestCallback = new HttpClient.ResponseListener() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            // This runs on every response, including failures, and ends the pull indicator.
            hideLoading();
            gridView.onRefreshComplete();
            if (response.isSuccess()) {

                Logger.e(TAG, " data = " + response.data);
                // Goods are read from data.list.good and categories from data.type; the categories
                // are parsed only for page 1.
                String data = JsonUtils.getString(response.data, "list");
                String goods = JsonUtils.getString(data, "good");
                JsonUtils.getString(data, "count");
                String type = JsonUtils.getString(response.data, "type");

                Type typeToken = new TypeToken<List<FoodBean>>() {}.getType();
                List<FoodBean> pageGoods = JsonUtils.fromJson(goods, typeToken);

                if (foods == null) {
                    foods = new ArrayList<FoodBean>();
                }

                if(pageIndex == 1){
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                    foods.clear();

                    Type typeBeanToken = new TypeToken<List<TypeBean>>() {}.getType();
                    List<TypeBean> typeBeans = JsonUtils.fromJson(type,typeBeanToken);
                    header.setTypes(typeBeans);
                }

                foods.addAll(pageGoods);

                if (foods.size() > 0) {
                    header.goodsTitle.setVisibility(View.VISIBLE);
                } else {
                    header.goodsTitle.setVisibility(View.GONE);
                }

                // Example: a pull-up from page 1 sends page 2; if that page returns 0 goods, foods
                // keeps its items, the toast shows and the mode drops to pull-from-start. Only
                // pull-down then works until a page-1 response sets BOTH again.
                if (pageIndex > 1 && pageGoods.size() == 0) {
                    ToastUtil.show(ShopListActivity.this, "没有更多数据");
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                Logger.e(TAG, " size  = " + foods.size() + " temp size = " + pageGoods.size());

                // The adapter is created and bound on the first successful response; later
                // responses only notify it.
                if (adapter == null) {
                    adapter = new ShopListAdapter(ShopListActivity.this, foods);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A failed page shows its message and is asked for again by the next pull-up.
                handleError(1, url, response);
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The reload shows the loading indicator and starts from page 1; several broadcasts
        // received while paused still give a single reload.
        if (needReload) {
            loadPage(-1, 1);
            needReload = false;
        }
        navigationBar.setTitle("商城");
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void registerReceiverActions(IntentFilter filter) {
        super.registerReceiverActions(filter);
        filter.addAction("CHANGE_CINEMA");
        filter.addAction("MEMBER_CARD_DEFAULT");
        filter.addAction("MEMBER_CARD_DELETE");
        filter.addAction("USER_LOG_IN");
        filter.addAction("USER_LOG_OUT");
    }

    @Override
    public void onReceive(String action, int data, Bundle extras) {
        Logger.e(TAG, "onReceive->action:" + action + " bundle = " + extras);
        // A cinema change re-reads the cinema and updates the header name at once, while the goods
        // wait for onResume.
        if (action.equals("CHANGE_CINEMA")) {
            cinema = LYAppContext.getInstance().cacheStore.getCinema();
            updateTitle();
            needReload = true;

        } else if (action.equals("MEMBER_CARD_DELETE") || action.equals("MEMBER_CARD_DEFAULT")
                || action.equals("USER_LOG_IN") || action.equals("USER_LOG_OUT")) {
            needReload = true;
        } else if (action.equals("RETURN_SEAT_ACTIVITY")) {
            finish();
        } else if (action.equals("PAY_TIME_OUT_ACTIVITY")) {
            finish();
        }
    }
}
