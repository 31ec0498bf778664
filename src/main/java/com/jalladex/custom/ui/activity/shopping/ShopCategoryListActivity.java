/*
 * Shows a paged, pull-to-refresh list of goods of one type for the cached cinema, with the type id
 * and name taken from the intent. loadGoods records the requested page and calls
 * CinemaApi.getGoodsList. goodsListCallback then replaces the list for page 1 or appends for later
 * pages, switches the pull mode, and shows the error layout when the first page is empty. The
 * shared page field links each response to its request, so the callback decides by the page last
 * requested. Tapping a row opens the detail screen, and tapping the error view reloads from page
 * 1.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.ApiResponse;
import net.HttpClient;

import adapter.GoodsListAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.navigation.TitleBar;

import net.CinemaApi;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;

import common.Logger;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 商品一级分类列表页面
 **/
public class ShopCategoryListActivity extends BaseActivity {

    private TitleBar navigationBar;
    private PullToRefreshListView listView;

    private GoodsListAdapter goodsAdapter;
    private List<FoodBean> goods;
    private CinemaData currentCinema;
    CinemaData cinema;
    private String goodsTypeId;
    private RelativeLayout errorLayout;
    private String goodsTypeName;
    /**
     * 1-based number of the most recent request. The callback compares it with 1 to choose between
     * replacing and appending.
     */
    private int page = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.shop_category_list;
    }

    @Override
    protected void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.lv_shop_category_list);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_error_body);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry("");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of goods, so position - 1 maps the first goods row,
                // at position 1, to goods.get(0).
                FoodBean item = goods.get(position - 1);
                Navigator.startShopDetails(ShopCategoryListActivity.this, item.id);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1, so the callback clears the old rows before adding
                // the new ones.
                page = 1;
                // Any refreshType other than -1 loads without the loading dialog.
                loadGoods(1, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page moves forward before the request; a failed page steps it back, so the
                // next pull-up asks for it again.
                page = page + 1;
                loadGoods(0, page);
            }
        });
    }

    @Override
    protected void initData() {

        currentCinema = LYAppContext.getInstance().cacheStore.getCinema();

        goodsTypeId = getIntent().getStringExtra("goods_type_id");
        goodsTypeName = getIntent().getStringExtra("goods_type_name");

        // Without a type id nothing is requested and the list stays empty.
        if (StringUtils.isNotEmpty(goodsTypeId)) {
            // -1 时显示加载框
            loadGoods(-1, page);
        }
        // The title bar is built over the layout's own title view. onResume sets its title, so
        // this must run before the first onResume.
        navigationBar = new TitleBar(this, findViewById(R.id.rl_shop_title));
        navigationBar.setHomeAsUp(this);
    }


    private void loadGoods(int refreshType,int page) {
        if (refreshType == -1) {
            showLoading();
        }

        // The argument is written back to the field so the callback can tell which page the
        // response belongs to.
        this.page = page;

        // The cinema is read again for each load; onRetry reuses this field, so a retry needs an
        // earlier load to have set it.
        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        CinemaApi.getGoodsList(cinema.id,goodsTypeId,page,goodsListCallback);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An absent or empty name falls back to a generic title.
        if (!StringUtils.isNotEmpty(goodsTypeName)) {
            goodsTypeName = "分类列表";
        }
        navigationBar.setTitle(goodsTypeName);
    }

    /**
     * 获取商品列表数据
     */
    private HttpClient.ResponseListener goodsListCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse response) {
            // Stops the pull indicator first, on both the success and the failure path.
            listView.onRefreshComplete();
            Logger.e(TAG,"data = " + response.data);
            if (response.isSuccess()) {
                // The goods array is nested as data, then "list", then "good".
                String listStr = JsonUtils.getString(response.data, "list");
                String data = JsonUtils.getString(listStr,"good");
                JsonUtils.getString(listStr, "count");
                List<FoodBean> outData = JsonUtils.fromJson(data, new TypeToken<List<FoodBean>>(){}.getType());

                if (null == goods) {
                    goods = new ArrayList<FoodBean>();
                }
                // On a parse failure the list and the adapter are left as they were.
                if (null == outData) {//解析失败
                    hideLoading();
                    return;
                }

                // Page 1 restores pulling from both ends, which undoes the pull-down-only mode set
                // after an empty later page, and clears the old rows.
                if (page == 1) {//初次加载
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    goods.clear();
                }
                goods.addAll(outData);
                // An empty later page ends paging. For example, page 3 returns 0 items: a toast
                // shows, only pull-down remains, and page stays 3 until a pull-down resets it.
                if (page > 1 && outData.size() == 0) {//上拉加载更多
                    ToastUtil.show(ShopCategoryListActivity.this, "没有更多数据");
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else if (page == 1 && goods.size() == 0) {//无数据情况处理
                    if (null != goodsAdapter) {
                        goodsAdapter.notifyDataSetChanged();
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    hideLoading();
                    return;
                }

                errorLayout.setVisibility(View.GONE);

                // The adapter is created once around the goods list. Later pages change that same
                // list and only notify.
                if (null == goodsAdapter) {
                    goodsAdapter = new GoodsListAdapter(ShopCategoryListActivity.this, goods);
                    listView.setAdapter(goodsAdapter);
                } else {
                    goodsAdapter.notifyDataSetChanged();
                }

            } else {
                // A failed first page goes to handleError with mode 2 and a failed later page with
                // mode 1.
                if (page == 1) {
                    handleError(2, url, response);
                } else {
                    handleError(1, url, response);
                    page--;
                }
            }

            hideLoading();
        }
    };

    @Override
    public void onRetry(String url) {
        // Retry restarts at page 1 with the loading dialog, so a successful response replaces the
        // whole list.
        page = 1;
        showLoading();
        CinemaApi.getGoodsList(cinema.id,goodsTypeId,page,goodsListCallback);
    }

}
