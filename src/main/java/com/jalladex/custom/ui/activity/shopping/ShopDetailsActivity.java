/*
 * Shows one goods item for the cached cinema. initData fetches it by the "shopid" extra,
 * detailsCallback parses it into foodBean, and showFood fills the texts, the picture pager and the
 * add button. The add button puts the item into ShopCarCacheManager's cart for the cinema, updates
 * the badge and plays an animation from the button to the cart icon. The bottom bar opens the cart
 * screen. onResume refreshes the badge and the button style from the cart each time the screen
 * returns, for example after items are removed on the cart screen.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiResponse;
import net.HttpClient;

import app.cinema.FoodDetailPagerAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import net.CinemaApi;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import common.DisplayUtils;
import common.Logger;

/**
 * 功能描述: 商品详情页面
 **/
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout bottomCarLayout;
    private TextView addCarButton;
    private TextView carIconText;


    /**
     * Null until a detail response parses. It is shared by the callback, refreshCarState and
     * onClick, which each check for null, and its count is synced from the cart through
     * updateGoodBeanCount.
     */
    private FoodBean foodBean;

    private ViewPager picPager;
    private TextView indexText;
    private TextView nameText;
    private TextView priceText;
    private TextView descText;

    private TextView carNumText;
    private TextView inventoryText;


    String shopId = "";
    private TextView allPriceText;
    private ImageView defaultImage;
    private CinemaData cinema;

    private RelativeLayout rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_shop_details;
    }

    @Override
    protected void initViews() {

        picPager = (ViewPager) findViewById(R.id.vp_pager);
        indexText = (TextView) findViewById(R.id.tv_index);
        carNumText = (TextView) findViewById(R.id.tv_car_num);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        allPriceText = (TextView) findViewById(R.id.tv_all_price);

        descText = (TextView) findViewById(R.id.tv_desc);
        addCarButton = (TextView) findViewById(R.id.tv_add_car);
        carIconText = (TextView) findViewById(R.id.tv_car_icon);
        inventoryText = (TextView) findViewById(R.id.tv_inventory);
        defaultImage = (ImageView) findViewById(R.id.iv_default);
        bottomCarLayout = (RelativeLayout) findViewById(R.id.rl_car_bottom);

        rootView = (RelativeLayout) findViewById(R.id.rootview);

        // Style 12 is the same code used later whenever adding is allowed, and 7 is used when it
        // is not.
        ColorUtil.applyTextColor(priceText, 11);
        ColorUtil.applyButtonStyle(addCarButton, 12);


        addCarButton.setOnClickListener(this);
        bottomCarLayout.setOnClickListener(this);

        // Only page selection is handled, to keep the n/total indicator in step with the pager.
        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        shopId = getIntent().getStringExtra("shopid");
        showLoading();
        // cinema must be set before this request, because onRetry and every cart lookup reuse it.
        CinemaApi.getGoodsDetails(shopId,cinema.id,detailsCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, the first included. At that point foodBean is still null, so only
        // the badge is updated.
        refreshCarState();
    }

    private void refreshCarState() {
        //更新购物车余量
        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
        ShopCarCache car = manager.getCar(cinema.id);
        if (car != null) {
            TextStyleUtil.showBadge(carNumText, car.goodsCount);

            if (foodBean != null) {
                // Syncs the shown item's count with the cart before isCanAdd is checked, so the
                // button reflects cart changes made elsewhere.
                car.updateGoodBeanCount(foodBean);
                if (!foodBean.isCanAdd()) {
                    ColorUtil.applyButtonStyle(addCarButton, 7);
                } else {
                    ColorUtil.applyButtonStyle(addCarButton, 12);
                }
            }

        } else {
            // With no cart for this cinema, the badge is hidden entirely.
            carNumText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle("详情");
    }

    @Override
    public void onRetry(String url) {
        showLoading();
        CinemaApi.getGoodsDetails(shopId,cinema.id,detailsCallback);
    }

    private HttpClient.ResponseListener detailsCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String url, ApiResponse response) {
            // The loading dialog is hidden before parsing, on both paths.
            hideLoading();

            Logger.e(TAG, "data = " + response.data);
            if (response.isSuccess()) {
                // A response that parses to null is treated as missing data, not as an error, and
                // the user is offered only a way back.
                foodBean = JsonUtils.fromJson(response.data, FoodBean.class);

                if (foodBean == null) {
                    showDataEmpty();
                } else {
                    showFood(foodBean);
                }
            } else {
                // Failures go to the base class's handleError with mode 2.
                handleError(2, url, response);
            }
        }
    };


    /**
     * 商品详情出错
     */
    private void showDataEmpty() {

        priceText.setText("");
        descText.setText("");
        nameText.setText("");
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The single button closes the screen. The dialog is shown before its content is set.
        dialog.setSingleButtonContent(getResources().getString(R.string.shop_details_data_empty), "返回").confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showFood(FoodBean foodBean) {
        // A null item only clears the texts, the same as showDataEmpty but without the dialog.
        if (foodBean == null) {
            nameText.setText("");
            descText.setText("");
            priceText.setText("");
        } else {
            nameText.setText(foodBean.name);
            descText.setText(foodBean.intro);
            TextStyleUtil.setPriceText(priceText, StringUtils.formatPrice(foodBean.price));
            TextStyleUtil.showInventory(inventoryText, foodBean, "件");


            ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
            ShopCarCache car = manager.getCar(cinema.id);
            // Without a cart, the button keeps the style 12 set in initViews.
            if (car != null) {
                car.updateGoodBeanCount(foodBean);

                if (!foodBean.isCanAdd()) {
                    ColorUtil.applyButtonStyle(addCarButton, 7);
                } else {
                    ColorUtil.applyButtonStyle(addCarButton, 12);
                }
            }

            // The adapter is set even when detail_pic is null or empty; in that case the default
            // image is made visible.
            picPager.setAdapter(new FoodDetailPagerAdapter(this, foodBean.detail_pic));
            if (foodBean.detail_pic != null && foodBean.detail_pic.size() > 0) {
                picPager.setCurrentItem(0);
                updatePageIndicator(0);
                defaultImage.setVisibility(View.GONE);
            } else {
                defaultImage.setVisibility(View.VISIBLE);
            }
            indexText.setBackgroundResource(R.drawable.shape_corner_image_index);
        }
    }

    public void updatePageIndicator(int index) {

        // Shows a 1-based position: index 0 of 3 pictures reads "1/3". It reads
        // foodBean.detail_pic, so it is only reached from showFood when pictures exist and from
        // page changes on the adapter that showFood sets.
        indexText.setText((index + 1) + "/" + foodBean.detail_pic.size());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_add_car:
                //加入购物车
                if (foodBean == null) {
                    return;
                }
                // An item that can't be added is ignored silently, and the style 7 set elsewhere
                // is the only signal to the user.
                if (!foodBean.isCanAdd()) {
                    return;
                }

                ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
                // An item already in this cinema's cart has its count raised; otherwise it is
                // added as a new entry. Only the update branch redraws the inventory text.
                if (manager.isHasCinemaGoodsCache(cinema.id, foodBean)) {
                    manager.updateGoods(cinema.id, foodBean, true);
                    Logger.e(TAG, "更新===================" + foodBean.getSelectCount());
                    TextStyleUtil.showInventory(inventoryText, foodBean, "件");
                } else {
                    manager.addGoods(cinema.id, foodBean);
                    Logger.e(TAG, "添加===================" + foodBean.getSelectCount());
                }

                // The badge is recomputed from the cart after either branch.
                manager.setGoodsAllNum(carNumText,cinema.id);

                // This add may have used up the allowed quantity, so the button is restyled. It is
                // switched back to 12 only in showFood or refreshCarState.
                if (!foodBean.isCanAdd()) {
                    ColorUtil.applyButtonStyle(addCarButton, 7);
                }

                int[] start_location = new int[2];
                int[] end_location = new int[2];
                addCarButton.getLocationInWindow(start_location);
                carIconText.getLocationInWindow(end_location);

                // The start point is the button's centre in window coordinates: a 200x80 button at
                // (100, 1500) starts at (200, 1540). The end point takes the icon's horizontal
                // centre but moves up by half its height, which puts it above the icon's top edge.
                start_location[0] += addCarButton.getWidth() / 2;
                start_location[1] += addCarButton.getHeight() / 2;

                end_location[0] += carIconText.getWidth() / 2;
                end_location[1] -= carIconText.getHeight() / 2;
                Logger.e(TAG, " startLoc = " + start_location[0] + "  : " + start_location[1] + " endLoc = " + end_location[0] + " : " + end_location[1]);
                Logger.e(TAG, " startLoc = " + TextStyleUtil.getStatusBarHeight(this) + " 46 = " + DisplayUtils.dp2px(this, 46));
                // The animation is drawn inside rootView, found in initViews.
                TextStyleUtil.startAddCarAnimation(start_location, end_location, this, rootView);
                break;
            case R.id.rl_car_bottom:
                // Returning from the cart screen triggers onResume, which refreshes the badge and
                // the button style.
                Navigator.startShopCar(this);
                break;
        }
    }

}
