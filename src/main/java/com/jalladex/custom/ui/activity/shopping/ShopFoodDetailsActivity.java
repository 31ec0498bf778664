/*
 * Shows one food item's details for the cached cinema and lets the user add it to that cinema's
 * shopping cart. initData reads a FoodBean from the intent and requests the full item through
 * CinemaApi. responseCallback parses the reply into currentFood, and bindFoodData then fills the
 * text views and the image pager. Every onResume rebuilds the cart from ShopCarCacheManager. Add
 * clicks and count changes both go through updateCar, which recomputes count, sum and per-type
 * totals from the adapter's list and writes them back to the cache; clearCar resets all of them to
 * zero.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import app.cinema.FoodDetailPagerAdapter;
import app.cinema.ShopCarAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.AddWidget;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.ShopCarView;

import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import common.Logger;
import common.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the pay button and as the AddWidget callback, so the add widget
 * and cart rows report changes back to this screen.
 */
public class ShopFoodDetailsActivity extends BaseActivity implements View.OnClickListener, AddWidget.OnAddClickListener {
    private ViewPager pager;
    private TextView indexText;
    private TextView nameText;
    private TextView priceText;
    private TextView descText;
    private TextView inventoryText;
    private TextView cardPayText;
    private AddWidget addWidget;
    /**
     * Only carries the id from the intent; the fetched and displayed item is currentFood, whose
     * select count is kept in step with the cart.
     */
    private FoodBean food;
    private FoodBean currentFood;
    private CinemaData cinema;
    private ShopCarView carView;
    private BottomSheetBehavior bottomSheet;
    private View blackView;
    private RecyclerView carRecycler;
    public ShopCarAdapter carAdapter;
    /**
     * The same list object backs every adapter that refreshCarView creates, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<FoodBean> carFoods;
    private ImageView defaultImage;
    private RelativeLayout rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_food_details;
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.vp_pager);
        indexText = (TextView) findViewById(R.id.tv_index);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        descText = (TextView) findViewById(R.id.tv_desc);
        addWidget = (AddWidget) findViewById(R.id.tv_add);
        cardPayText = (TextView) findViewById(R.id.tv_card_pay);
        inventoryText = (TextView) findViewById(R.id.tv_inventory);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        defaultImage = (ImageView) findViewById(R.id.iv_default);
        blackView = findViewById(R.id.blackview);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.car_container));
        carView = (ShopCarView) findViewById(R.id.fl_bottom_car);
        carRecycler = (RecyclerView) findViewById(R.id.car_recyclerview);
        carRecycler.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) carRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        ColorUtil.applyTextColor(priceText, 11);
        cardPayText.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" label in step with swiping.
                updatePageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    protected void initData() {
        carFoods = new ArrayList<FoodBean>();
        // Precondition: the cache must hold a cinema, because its id is read directly here and
        // keys the cart in every cart method.
        cinema = LYAppContext.getInstance().cacheStore.getCinema();
        food = (FoodBean) getIntent().getSerializableExtra("shopid");
        // With no extra there is no request, so the detail views stay blank and currentFood stays
        // null.
        if (food != null) {
            showLoading();
            CinemaApi.requestFoodDetail(food.id, cinema.id, responseCallback);
        }


    }

    @Override
    protected void initActionBar() {
        titleBar.setHomeAsUp(this);
        titleBar.setTitle("详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up changes made to the cached cart while this screen was
        // paused.
        refreshCarView();

    }

    private void refreshCarView() {
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinema.id);
        // A fresh adapter wraps the shared carFoods list and is handed to both the cart view and
        // the recycler.
        carAdapter = new ShopCarAdapter(carFoods, this);
        carView.setup(bottomSheet, carAdapter, blackView);
        carRecycler.setAdapter(carAdapter);
        // A missing cart or a cart with no food list shows as an empty cart with count 0 and a
        // zero sum.
        if (car != null && car.foods != null) {
            carFoods.clear();
            carFoods.addAll(car.foods);
            carView.updateCount(car.foodsCount);
            carView.updateSumPrice(car.foodsSumPrice);
        } else {
            carFoods.clear();
            carView.updateCount(0);
            carView.updateSumPrice(BigDecimal.ZERO);
        }
        carAdapter.notifyDataSetChanged();

    }

    private HttpClient.ResponseListener responseCallback = new HttpClient.ResponseListener() {

        @Override
        public void onResponse(String tag, ApiResponse response) {
            // Runs before the success check, so the spinner is hidden whether the request succeeds
            // or fails.
            hideLoading();
            Logger.e(TAG, "data = " + response.data);
            if (response.isSuccess()) {
                currentFood = JsonUtils.fromJson(response.data, FoodBean.class);
                // A successful reply that does not parse into a FoodBean blanks the texts and
                // offers only a way back.
                if (currentFood == null) {
                    showEmptyDialog();
                } else {
                    bindFoodData();

                }
            } else {
                handleError(2, tag, response);
            }


        }
    };

    private void showEmptyDialog() {
        priceText.setText("");
        descText.setText("");
        nameText.setText("");
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The single button closes this activity.
        dialog.setSingleButtonContent(getResources().getString(R.string.shop_details_data_empty), "返回").confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void bindFoodData() {
        if (currentFood == null) {
            nameText.setText("");
            descText.setText("");
            priceText.setText("");
        } else {
            nameText.setText(currentFood.name);
            descText.setText(currentFood.intro);
            TextStyleUtil.setPriceText(priceText, StringUtils.formatPrice(currentFood.price));
            TextStyleUtil.showInventory(inventoryText, currentFood, "份");
            // The cached cart is given currentFood before the add widget binds it; the log that
            // follows shows the item's select count at that point.
            ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinema.id);
            if (car != null) {
                car.updateFoodBeanCount(currentFood);
                Logger.e(TAG, " bindData  select count = " + currentFood.getSelectCount());
            }
            addWidget.bindData(this, currentFood);
            pager.setAdapter(new FoodDetailPagerAdapter(this, currentFood.detail_pic));
            // Without pictures the default image is shown and the index label text is left unset;
            // otherwise the pager starts at the first picture, e.g. three pictures give "1/3".
            if (currentFood.detail_pic == null || currentFood.detail_pic.size() <= 0) {
                defaultImage.setVisibility(View.VISIBLE);
            } else {
                pager.setCurrentItem(0);
                updatePageIndex(0);
                defaultImage.setVisibility(View.GONE);
            }
            indexText.setBackgroundResource(R.drawable.shape_corner_image_index);
        }


    }

    public void updatePageIndex(int index) {
        // Java evaluates left to right, so index + 1 is added as numbers before the string join:
        // index 2 with 5 pictures gives "3/5".
        indexText.setText(index + 1 + "/" + currentFood.detail_pic.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_pay:
                gotoPay(v);
                break;
            case R.id.tv_add:
                // The count is raised before onAddClick so that updateCar already sees the new
                // amount.
                if (currentFood != null && currentFood.isCanAdd()) {

                    Logger.e(TAG, " onClick  select count1 = " + currentFood.getSelectCount());
                    currentFood.setSelectCount(currentFood.getSelectCount() + 1);
                    Logger.e(TAG, " onClick  select count2 = " + currentFood.getSelectCount());
                    onAddClick(v, currentFood);
                }
                break;
        }
    }

    public void gotoPay(View view) {
        // Checkout needs at least one cart entry; otherwise a toast asks the user to choose food.
        if (carAdapter.getFoods().size() > 0) {
            Navigator.startGoodsOrder(this, "2");
        } else {
            ToastUtil.show(this, "请您选择餐饮");

        }


    }

    @Override
    public void onAddClick(View v, FoodBean fb) {
        updateCar(fb);
        Logger.e(TAG, "onAddClick=================");
        // Plays the animation from the tapped view to the cart icon inside the root layout.
        TextStyleUtil.startAddAnimation(v, carView.carIcon, this, rootView);


    }

    @Override
    public void onCountChanged(FoodBean fb) {
        updateCar(fb);

    }

    // Syncs the changed food into the cart and recalculates count, price and per-type totals
    private void updateCar(FoodBean fb) {
        int count = 0;
        boolean inCar = false;
        HashMap<String, Long> map = new HashMap<String, Long>();
        BigDecimal sum = BigDecimal.ZERO;
        List<FoodBean> car = carAdapter.getFoods();
        Logger.e(TAG, "dealCar================= carsize = " + car.size());
        int position = -1;
        // Each cart entry adds to the totals; the entry matching fb by id is replaced by fb, so
        // its new count is the one counted.
        for (int i = 0; i < car.size(); i++) {
            FoodBean item = car.get(i);
            if (item.id.equals(fb.id)) {
                Logger.e(TAG, "购物车里有该商品=======  size = " + fb.getSelectCount() + (item == fb));
                Logger.e(TAG, "购物车里有该商品=======  size = " + fb.getSelectCount() + " adapter fb count" + item.getSelectCount());
                inCar = true;
                // A zero count only records the index and removes the entry after the loop, which
                // keeps the indexes valid during iteration; fb still adds zero to the totals.
                if (fb.getSelectCount() == 0) {
                    position = i;
                    item = fb;
                } else {
                    carAdapter.updateFood(i, fb);
                    item = fb;
                }
            }
            count += item.getSelectCount();
            // Groups select counts by item type; a type seen for the first time starts with that
            // item's count.
            if (map.containsKey(item.getType())) {
                map.put(item.getType(), map.get(item.getType()) + item.getSelectCount());
            } else {
                map.put(item.getType(), item.getSelectCount());
            }
            // Line price is unit price times count, e.g. 12.5 with count 2 adds 25.0 to the sum.
            sum = sum.add(new BigDecimal(item.getPrice()).multiply(BigDecimal.valueOf(item.getSelectCount())));
        }
        Logger.e(TAG, "dealCar================= p = " + position);
        if (position >= 0) {
            carAdapter.removeFood(position);
        } else if (!inCar && fb.getSelectCount() > 0) {
            carAdapter.addFood(fb);
            if (map.containsKey(fb.getType())) {
                map.put(fb.getType(), map.get(fb.getType()) + fb.getSelectCount());
            } else {
                map.put(fb.getType(), fb.getSelectCount());
            }
            sum = sum.add(new BigDecimal(fb.getPrice()).multiply(BigDecimal.valueOf(fb.getSelectCount())));
            count += fb.getSelectCount();
        }
        carView.updateCount(count);
        carView.updateSumPrice(sum);
        // The cache receives the adapter's list after the removal or addition, together with the
        // totals just computed.
        ShopCarCacheManager.getInstance().updateFoods(cinema.id, count, sum, carAdapter.getFoods(), map);
        // When the change came from a cart row for the displayed item, the add widget is refreshed
        // with the new count.
        if (currentFood != null && fb.id.equals(currentFood.id)) {
            currentFood.setSelectCount(fb.getSelectCount());
            addWidget.bindData(this, currentFood);
        }
    }

    /**
     * The reset in clearCar() runs only from the dialog's click listener.
     */
    public void clearCar(View v) {
        TextStyleUtil.showClearDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCar();

            }
        });
    }

    private void clearCar() {
        List<FoodBean> car = carAdapter.getFoods();
        // Counts are zeroed on the beans themselves before the adapter gets a fresh empty list.
        for (int i = 0; i < car.size(); i++) {
            car.get(i).setSelectCount(0);
        }
        carAdapter.setFoods(new ArrayList<FoodBean>());
        carView.updateCount(0);
        carView.updateSumPrice(BigDecimal.ZERO);
        // Unlike updateFoods, this call takes no cinema id.
        ShopCarCacheManager.getInstance().clearFoods();
        // Rebinding makes the add widget show zero for the displayed item.
        if (currentFood != null) {
            currentFood.setSelectCount(0);
            addWidget.bindData(this, currentFood);
        }
    }
}
