/*
 * Lists the cart of the cinema held in the app cache and keeps its total and pay button in step
 * with it. onResume rebuilds the adapter from ShopCarCacheManager each time the screen comes back.
 * The adapter reports quantity and selection changes through the listener callbacks and delete
 * requests through deleteHandler. The increase, decrease and toggle callbacks write to the cache,
 * re-read the cart, recompute the total and redraw the list. gotoPay opens the order screen only
 * when the list has rows and a positive total is displayed.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.ShopCarAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import common.ToastUtil;


/**
 * Implements the adapter's change callbacks, so row buttons update the cart directly through this
 * activity.
 */
public class ShopCarActivity extends BaseActivity implements ShopCarAdapter.OnGoodsChangeListener {

    private ListView goodsListView;
    private ShopCarAdapter adapter;
    private TextView totalPriceText;
    private TextView payButton;
    /**
     * Set in onResume and read by every callback and by the delete handler, so all of them assume
     * onResume has run first.
     */
    private CinemaData cinema;
    private RelativeLayout emptyLayout;
    private TextView totalLabel;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_goods_car_list;
    }

    @Override
    protected void initViews() {
        goodsListView = (ListView) findViewById(R.id.lv_car_list);
        totalPriceText = (TextView) findViewById(R.id.tv_all_price);
        payButton = (TextView) findViewById(R.id.tv_card_pay);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_car_empty);
        totalLabel = (TextView) findViewById(R.id.tv_all);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPay(v);
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onResume() {
        super.onResume();

        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        // Carts are kept per cinema id and are re-read on every resume, so a cinema change made
        // while this screen was hidden takes effect here.
        ShopCarCache cache = ShopCarCacheManager.getInstance().getCar(cinema.id);

        // With no cart or no goods, the adapter and list are dropped, so gotoPay has to guard
        // against a null adapter.
        if (cache == null || cache.goods == null || cache.goods.size() <= 0) {
            adapter = null;
            goodsListView.setAdapter(null);
            totalLabel.setText("订单总价：");
            totalPriceText.setVisibility(View.VISIBLE);
            totalPriceText.setText(getResources().getString(R.string.shop_null));
            // Style 7 is the same code updateTotal uses for a zero total; 12 is used for a
            // positive total.
            ColorUtil.applyButtonStyle(payButton, 7);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // deleteHandler is a field initializer, so it already exists when the adapter receives it
        // here.
        adapter = new ShopCarAdapter(cache.goods, this, deleteHandler);
        goodsListView.setAdapter(adapter);
        updateTotal(cache);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle("购物车");
    }


    public void gotoPay(View view) {

        if (adapter == null) {
            ToastUtil.show(this, R.string.shopping_selected_goods);
            return;
        }

        // An adapter with zero rows gets the same message as no adapter at all.
        if (adapter.getCount() == 0) {
            ToastUtil.show(this, R.string.shopping_selected_goods);
            return;
        }
        // The displayed text doubles as state. updateTotal writes the shop_null string whenever
        // the total is zero or below, for example when every item is deselected, so a match here
        // blocks paying.
        String totalText = totalPriceText.getText().toString();
        if (totalText.equals(getResources().getString(R.string.shop_null))) {
            ToastUtil.show(this, R.string.shopping_selected_goods);
            return;
        }
        Navigator.startGoodsOrder(this, "1");
    }


    @Override
    public void onGoodsDecrease(FoodBean foodBean) {

        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
        // false selects a decrease in updateGoods; onGoodsIncrease passes true for the same call.
        manager.updateGoods(cinema.id, foodBean, false);


        // The cart is fetched again after the update, so the total is computed from the changed
        // cache.
        ShopCarCache car = manager.getCar(cinema.id);
        updateTotal(car);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGoodsIncrease(FoodBean foodBean) {


        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
        manager.updateGoods(cinema.id, foodBean, true);


        ShopCarCache car = manager.getCar(cinema.id);
        updateTotal(car);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGoodsSelectToggled(FoodBean foodBean) {


        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
        manager.toggleGoodsSelected(cinema.id, foodBean);


        ShopCarCache car = manager.getCar(cinema.id);
        updateTotal(car);
        adapter.notifyDataSetChanged();

    }

    /**
     * 更新结算页面底部的价格总价
     *
     * @param car 购物车信息
     */
    private void updateTotal(ShopCarCache car) {
        // The cart computes the sum itself. A sum of 25.5, for example, is shown as "¥" followed
        // by formatPrice("25.5").
        double totalMoney = car.getGoodSumMoney().doubleValue();
        if (totalMoney > 0) {
            totalPriceText.setText(("¥" + StringUtils.formatPrice("" + totalMoney)));
            totalLabel.setText("订单总价：");
            totalPriceText.setVisibility(View.VISIBLE);
            ColorUtil.applyButtonStyle(payButton, 12);
            emptyLayout.setVisibility(View.GONE);
        } else {
            totalLabel.setText("订单总价：");
            totalPriceText.setText(getResources().getString(R.string.shop_null));
            totalPriceText.setVisibility(View.VISIBLE);
            ColorUtil.applyButtonStyle(payButton, 7);

            // A cart can still hold goods while its total is zero, for example when all items are
            // deselected. The empty view appears only when the goods list itself is null or empty.
            if (car.goods != null && car.goods.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created on the UI thread with the activity, so messages are handled on the main looper. The
     * adapter sends MSG_DELETE with the FoodBean in obj.
     */
    private Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ShopCarAdapter.MSG_DELETE) {
                final FoodBean bean = (FoodBean) msg.obj;

                final ConfirmDialog dialog = new ConfirmDialog(ShopCarActivity.this);
                dialog.show();
                // Nothing is removed until the dialog's confirm button is tapped.
                dialog.setConfirmContent("您是否删除？", "删除", "").confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //删除
                        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
                        ShopCarCache car = manager.getCar(cinema.id);

                        // The list and the total are refreshed only when deleteGood reports
                        // success; on false the dialog simply closes with no change.
                        if (manager.deleteGood(bean)) {
                            adapter.notifyDataSetChanged();
                            updateTotal(car);
                            ToastUtil.show(ShopCarActivity.this, "已删除");
                        }
                    }
                });

            }
        }
    };

}
