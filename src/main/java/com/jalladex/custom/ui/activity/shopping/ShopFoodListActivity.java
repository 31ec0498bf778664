/*
 * Shows the food ordering screen for the cinema held in the app cache: a cinema header, up to
 * three hot foods, a pager holding one food page fragment, and a bottom-sheet cart. When the
 * screen is set up, and again on resume after a broadcast marks it stale, the food page is emptied
 * and the cinema's food list is requested. The response callback splits the data into types, hot
 * foods and per-type food lists, merging in counts from the cart cache. Every add or count change
 * passes through dealCar, which rebuilds the cart totals, syncs the page and hot slots, and writes
 * the cart back to the cache under the current cinema's id.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ApiResponse;
import net.CinemaApi;
import net.HttpClient;

import app.cinema.FragmentListPagerAdapter;
import app.cinema.ShopCarAdapter;

import fragment.FoodPageFragment;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.AddWidget;
import com.jalladex.custom.ui.widget.ShopCarView;

import common.Logger;
import common.ToastUtil;

import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.Navigator;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on its own views and the add and count events from the food widgets, and routes
 * both kinds into dealCar.
 */
public class ShopFoodListActivity extends
		BaseActivity implements View.OnClickListener, AddWidget.OnAddClickListener {

	private TextView cinemaNameText, cinemaChangeText;
	private ImageView food1Image, food2Image, food3Image, food1AddButton,
			food2AddButton, food3AddButton;

	private TextView foodName1Text, foodName2Text, foodName3Text;

	private TextView foodPrice1Text, foodPrice2Text, foodPrice3Text;

	private ViewPager viewPager;

	private BottomSheetBehavior carBottomSheet;
	private RecyclerView carRecyclerView;
	private View blackView;
	private ShopCarView shopCarView;
	private CoordinatorLayout rootView;
	/**
	 * Holds only foodPage, so the pager shows a single page.
	 */
	private List<Fragment> fragments;
	private FoodPageFragment foodPage;
	/**
	 * Rebuilt around carFoods on every refreshCarState call. dealCar, gotoPay and clearCar all
	 * read the cart through it.
	 */
	public ShopCarAdapter carAdapter;
	/**
	 * Handed to each new ShopCarAdapter. It is refilled from the cache after the adapter is built
	 * and before notifyDataSetChanged, and a cinema change empties it.
	 */
	private List<FoodBean> carFoods;
	/**
	 * Set by showHotFoods and trimmed to at most three by the response callback. onClick reads
	 * indexes 0 to 2, which match the three hot slots.
	 */
	private List<FoodBean> hotFoods;
	/**
	 * The three hot slot layouts in slot order, so index i matches hotFoods index i.
	 */
	private List<LinearLayout> foodLayouts;

	private CinemaData cinema; // 当前选中的影院

	// 影院信息
	private LinearLayout cinemaInfoLayout;
	// 热门商品
	private LinearLayout food1Layout, food2Layout, food3Layout, hotListLayout;

	private TextView cardPayText, dividerText;
	/**
	 * Set by onReceive, checked in onResume and cleared by reloadFoodPages.
	 */
	private boolean needRefresh;
	@Override
	protected int getLayoutId() {
		return R.layout.shop_food_list;
	}

	@Override
	protected void initViews() {
		foodLayouts = new ArrayList<>();
		rootView = (CoordinatorLayout) findViewById(R.id.rootview);
		cinemaNameText = (TextView) findViewById(R.id.tv_goods_cinema_name);
		cinemaChangeText = (TextView) findViewById(R.id.tv_cinema_change);

		dividerText = (TextView) findViewById(R.id.tv_line);
		cardPayText = (TextView) findViewById(R.id.tv_card_pay);

		cinemaInfoLayout = (LinearLayout) findViewById(R.id.ll_cinema_info);

		food1Image = (ImageView) findViewById(R.id.iv_food1);
		foodName1Text = (TextView) findViewById(R.id.tv_food_name1);
		foodPrice1Text = (TextView) findViewById(R.id.tv_food_price1);
		food1AddButton = (ImageView) findViewById(R.id.iv_food1_add);
		food1Layout = (LinearLayout) findViewById(R.id.ll_food1);

		hotListLayout = (LinearLayout) findViewById(R.id.ll_hot_list);

		food2Image = (ImageView) findViewById(R.id.iv_food2);
		foodName2Text = (TextView) findViewById(R.id.tv_food_name2);
		foodPrice2Text = (TextView) findViewById(R.id.tv_food_price2);
		food2AddButton = (ImageView) findViewById(R.id.iv_food2_add);
		food2Layout = (LinearLayout) findViewById(R.id.ll_food2);

		food3Image = (ImageView) findViewById(R.id.iv_food3);
		foodName3Text = (TextView) findViewById(R.id.tv_food_name3);
		foodPrice3Text = (TextView) findViewById(R.id.tv_food_price3);
		food3AddButton = (ImageView) findViewById(R.id.iv_food3_add);
		food3Layout = (LinearLayout) findViewById(R.id.ll_food3);

		viewPager = (ViewPager) findViewById(R.id.vp_pager);

		foodLayouts.add(food1Layout);
		foodLayouts.add(food2Layout);
		foodLayouts.add(food3Layout);

		blackView = findViewById(R.id.blackview);
		// BottomSheetBehavior.from throws if the cart container has no bottom-sheet behavior in
		// the CoordinatorLayout.
		carBottomSheet = BottomSheetBehavior.from(findViewById(R.id.car_container));
		shopCarView = (ShopCarView) findViewById(R.id.fl_bottom_car);
		carRecyclerView = (RecyclerView) findViewById(R.id.car_recyclerview);

		// The cast below relies on the list's default item animator being a SimpleItemAnimator.
		// Turning off change animations stops a cart row from cross-fading each time updateFood
		// changes its count.
		carRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// 禁用更新动画
		((SimpleItemAnimator) carRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


		food1AddButton.setOnClickListener(this);
		food2AddButton.setOnClickListener(this);
		food3AddButton.setOnClickListener(this);
		cinemaChangeText.setOnClickListener(this);
		cinemaNameText.setOnClickListener(this);
		cinemaInfoLayout.setOnClickListener(this);
		food1Layout.setOnClickListener(this);
		food2Layout.setOnClickListener(this);
		food3Layout.setOnClickListener(this);
		cardPayText.setOnClickListener(this);
		findViewById(R.id.tv_clear_car).setOnClickListener(this);
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		ColorUtil.applyTextSize(cinemaNameText, 16);
		ColorUtil.applyTextSize(cinemaChangeText, 12);

		ColorUtil.applyTextSize(foodName1Text, 16);
		ColorUtil.applyTextSize(foodName2Text, 16);
		ColorUtil.applyTextSize(foodName3Text, 16);

		ColorUtil.applyTextSize(foodPrice1Text, 11);
		ColorUtil.applyTextSize(foodPrice2Text, 11);
		ColorUtil.applyTextSize(foodPrice3Text, 11);

	}

	@Override
	protected void initData() {
		// A single fragment, so the food page is both the pager's content and the source of the
		// food and type adapters used below.
		fragments = new ArrayList<Fragment>();
		foodPage = new FoodPageFragment();
		fragments.add(foodPage);
		carFoods = new ArrayList<>();
		

		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		
		viewPager.setAdapter(adapter);
		// Runs before cinema is read, since it only loads empty data into the page.
		reloadFoodPages();

		// The cinema has to be set before the request and refreshCarState, because both are keyed
		// by its id. The food list reaches the page only through foodListCallback.
		cinema = LYAppContext.getInstance().cacheStore.getCinema(); // 获取当前选中的影院
		CinemaApi.getFoodList(cinema.id, foodListCallback);
		showCinemaName();


			refreshCarState();

	}

	/**
	 * Builds a new cart adapter and fills carFoods from the cached cart of the current cinema.
	 * Then, if the fragment is attached, it copies cached counts onto the page's foods. Example:
	 * the cache holds A with 2, and the page lists A with 0, so A shows 2.
	 */
	private void refreshCarState() {
		// 获取购物车缓存
				ShopCarCache shopCarCache = ShopCarCacheManager.getInstance().getCar(
						cinema.id);
				carAdapter = new ShopCarAdapter(carFoods, this);
				shopCarView.setup(carBottomSheet, carAdapter, blackView);
				carRecyclerView.setAdapter(carAdapter);
				// With no cache entry, or a null food list, the cart shows a count of 0 and a zero
				// sum.
				if (shopCarCache != null && shopCarCache.foods != null) {
					carFoods.clear();
					carFoods.addAll(shopCarCache.foods);
					shopCarView.updateCount(shopCarCache.foodsCount);
					shopCarView.updateSumPrice(shopCarCache.foodsSumPrice);
					// foodPage.context is checked because the fragment may not be attached yet
					// when this runs during setup.
					if (foodPage.context != null && foodPage.getTypeAdapter() != null) {
						foodPage.getTypeAdapter().setTypeCounts(shopCarCache.typeSelect);
					}

					if (foodPage.context != null && foodPage.getAdapter() != null) {
						int carsize = shopCarCache.foods.size();
						List<FoodBean> foods = foodPage.getAdapter().foods;
						// Compares every page food with every cart food by id. If two cart entries
						// share an id, the later one's count wins.
						if (foods != null && carsize > 0) {
							int size = foods.size();
							for (int i = 0; i < size; i++) {
								FoodBean bean = foods.get(i);
								for (int j = 0; j < carsize; j++) {
									FoodBean carBean = shopCarCache.foods.get(j);
									if (bean.id.equals(carBean.id)) {
										// 更新数量
										bean.setSelectCount(carBean.getSelectCount());
									}
								}
							}
							foodPage.getAdapter().notifyDataSetChanged();
						}
					}

					// 可能删除购物车缓存，这时foods会是0
					if (shopCarCache.foods.size() == 0) {
						if (foodPage.context != null && foodPage.getAdapter() != null) {
							foodPage.getAdapter().clear();
						}
						if (foodPage.context != null && foodPage.getTypeAdapter() != null) {
							foodPage.getTypeAdapter().setTypeCounts(new HashMap<String, Long>());
						}
					}
				} else {
					shopCarView.updateCount(0);
					shopCarView.updateSumPrice(BigDecimal.ZERO);
				}	
				carAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties the food page before a new list is asked for, so the answer loads into a fresh
	 * page; the reload asked for by a broadcast is then done.
	 */
	private void reloadFoodPages() {
		// Loads empty types, foods and counts into the page, so stale items do not show while the
		// request is pending.
		foodPage.load(this, new ArrayList<TypeBean>(), new ArrayList<FoodBean>(), new HashMap<String, Long>());
		needRefresh = false;
	}

	private void showCinemaName() {
		cinemaNameText.setText(cinema.name);
	}

	@Override
	protected void initActionBar() {
		titleBar.setHomeAsUp(this);
		titleBar.setTitle("餐饮");
	}

	/**
	 * Each action added here is delivered to onReceive.
	 */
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
	public void onReceive(String action, int data, Bundle bundle) {
		Logger.e(TAG, "onReceive->action:" + action + " bundle = " + bundle);
		// A cinema change reloads the cinema and its name and empties the in-memory cart. The new
		// food list is requested only on the next onResume.
		if (action.equals("CHANGE_CINEMA")) {
			cinema = LYAppContext.getInstance().cacheStore.getCinema(); // 切换影院
			showCinemaName();
			if (carFoods != null) {
				carFoods.clear(); // 保证购物车为空
			}
			needRefresh=true;
		} else if(action.equals("MEMBER_CARD_DELETE")
				||action.equals("MEMBER_CARD_DEFAULT")
				||action.equals("USER_LOG_IN")
				||action.equals("USER_LOG_OUT")){
			// Card and login changes only mark the page stale; the reload is deferred to onResume.
			needRefresh=true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			// The pages are reset before the new list is requested, so the callback loads into
			// fresh pages.
			reloadFoodPages();
			cinema = LYAppContext.getInstance().cacheStore.getCinema();
			CinemaApi.getFoodList(cinema.id, foodListCallback);
		}
		// Runs on every resume, even without a reload, so the cart view is rebuilt from the cache
		// for the current cinema.
		refreshCarState();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_food1_add:
		{
			// updateSelectCount first sets the hot bean's count to the page's count plus one, then
			// dealCar puts that count into the cart.
			FoodBean bean = hotFoods.get(0);
			if (bean.isCanAdd()) {
				updateSelectCount(bean);
				dealCar(bean);
				// 执行添加动画
				TextStyleUtil.startAddAnimation(v, shopCarView.carIcon, this, rootView);
			}
		}
			break;
		case R.id.iv_food2_add:
		{
			FoodBean bean = hotFoods.get(1);
			if (bean.isCanAdd()) {
				updateSelectCount(bean);
				dealCar(bean);
				TextStyleUtil.startAddAnimation(v, shopCarView.carIcon, this, rootView);
			}
		}
			break;
		case R.id.iv_food3_add:
		{
			FoodBean bean = hotFoods.get(2);
			if (bean.isCanAdd()) {
				updateSelectCount(bean);
				dealCar(bean);
				// 执行添加动画
				TextStyleUtil.startAddAnimation(v, shopCarView.carIcon, this, rootView);
			}
		}
			break;
		case R.id.tv_cinema_change:
		case R.id.tv_goods_cinema_name:
			Navigator.toCinemaList(this, LYAppContext.getInstance().cacheStore.getCinema(),
					12, null);
			break;
		case R.id.ll_cinema_info:
			Navigator.toCinemaDetail(this);
			break;
		case R.id.ll_food1:
			Navigator.toFoodDetail(this, hotFoods.get(0));
			break;
		case R.id.ll_food2:
			Navigator.toFoodDetail(this, hotFoods.get(1));
			break;
		case R.id.ll_food3:
			Navigator.toFoodDetail(this, hotFoods.get(2));
			break;
		case R.id.tv_card_pay:
			gotoPay(v);
			break;
		case R.id.tv_clear_car:
			clearCar(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the same id in the page list and sets the bean's count to that entry's count plus
	 * one. Example: the page shows 2, so the bean becomes 3. If the page is empty or lacks the id,
	 * the bean keeps its own count.
	 */
	private void updateSelectCount(FoodBean bean) {
		if (foodPage.getAdapter() != null && foodPage.getAdapter().getItemCount() > 0) {
			int size = foodPage.getAdapter().foods.size();
			for (int i = 0; i < size; i++) {
				FoodBean listBean = foodPage.getAdapter().foods.get(i);
				if (bean.id.equals(listBean.id)) {
					bean.setSelectCount(listBean.getSelectCount() + 1);
					Logger.e(TAG, "updateCount count = " + bean.getSelectCount());
					break;
				}
			}
		}
	}

	/***
	 * 跳转进入支付，没选餐饮时提示
	 */
	public void gotoPay(View v) {
		// Payment starts only when the cart adapter holds at least one food; otherwise a toast
		// asks the user to pick food.
		if (carAdapter.getFoods().size() > 0) {
			Navigator.startGoodsOrder(this, "2");
		} else {
			ToastUtil.show(this, "请您选择餐饮");
		}
	}

	@Override
	public void onAddClick(View v, FoodBean bean) {
		// dealCar runs with the bean's current count. The hot food with the same id then takes
		// that count, so the hot slots and the page agree.
		dealCar(bean);

		if (hotFoods != null && hotFoods.size() > 0) {
			for (int i = 0; i < hotFoods.size(); i++) {
				if (hotFoods.get(i).id.equals(bean.id)) {
					hotFoods.get(i).setSelectCount(bean.getSelectCount());
					break;
				}
			}
		}
		Logger.e(TAG, "onAddClick=================");
		// 执行添加动画
		TextStyleUtil.startAddAnimation(v, shopCarView.carIcon, this, rootView);
	}

	@Override
	public void onCountChanged(FoodBean bean) {
		// Same sync as onAddClick, but with no add animation.
		dealCar(bean);
		if (hotFoods != null && hotFoods.size() > 0) {
			for (int i = 0; i < hotFoods.size(); i++) {
				if (hotFoods.get(i).id.equals(bean.id)) {
					hotFoods.get(i).setSelectCount(bean.getSelectCount());
					break;
				}
			}
		}
	}

	/**
	 * 处理购物车，购物车里不能有数量为0的商品
	 */
	private void dealCar(FoodBean bean) {
		// -1 means no cart entry is to be removed.
		int removePosition = -1;
		int allCount = 0;
		BigDecimal sum = BigDecimal.ZERO;
		int carsize = 0;
		boolean inCar = false;
		HashMap<String, Long> selectCounts = new HashMap<>();
		// While the cart sheet is open, the page list is redrawn before the cart is changed.
		if (carBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			foodPage.getAdapter().notifyDataSetChanged();
		}
		// The cart adapter's own list: every total below is rebuilt from it on each call, so the
		// count, sum and type counts never drift from the cart contents.
		List<FoodBean> carItems = carAdapter.getFoods();
		carsize = carItems.size();
		Logger.e(TAG, "dealCar================= carsize = " + carsize);
		int size = carsize;
		for (int i = 0; i < size; i++) {
			FoodBean carBean = carItems.get(i);
			// Matched by id, not by identity. A zero count marks the row for removal, and that
			// zero still adds nothing to the totals. Example: cart A (price 5, count 2) and B (3,
			// 1), and A now has count 3; the totals become count 4 and sum 18.
			if (carBean.id.equals(bean.id)) {
				Logger.e(TAG, "购物车里有该商品=======  size = " + bean.getSelectCount()
						+ (carBean == bean));
				inCar = true;
				if (bean.getSelectCount() == 0) {
					removePosition = i;
				} else {
					// 替换购物车中的商品
					carAdapter.updateFood(i, bean);
				}
				// From here the loop uses the incoming bean, so the totals use its new count.
				carBean = bean;
			}

			allCount += carBean.getSelectCount();
			// 产品类型统计
			if (selectCounts.containsKey(carBean.getType())) {
				selectCounts.put(carBean.getType(), selectCounts.get(carBean.getType()) + carBean.getSelectCount());
			} else {
				selectCounts.put(carBean.getType(), carBean.getSelectCount());
			}
			// Each entry adds price times count to the sum as BigDecimal.
			sum = sum.add(new BigDecimal(carBean.getPrice()).multiply(BigDecimal.valueOf(carBean.getSelectCount())));
		}

		// 购物车里移除食品
		Logger.e(TAG, "dealCar================= p = " + removePosition);
		// Removal waits until after the loop so the indexes stay valid while iterating.
		if (removePosition >= 0) {
			carAdapter.removeFood(removePosition);
		} else {
			// A food not yet in the cart is appended only with a positive count. Its count and
			// price are added here because the loop did not see it.
			if (!inCar && bean.getSelectCount() > 0) {
				carAdapter.addFood(bean);
				// 产品类型统计
				if (selectCounts.containsKey(bean.getType())) {
					selectCounts.put(bean.getType(), selectCounts.get(bean.getType()) + bean.getSelectCount());
				} else {
					selectCounts.put(bean.getType(), bean.getSelectCount());
				}
				allCount += bean.getSelectCount();
				sum = sum.add(new BigDecimal(bean.getPrice()).multiply(BigDecimal.valueOf(bean.getSelectCount())));
			}
		}
		shopCarView.updateCount(allCount);
		// This assumes the food page fragment has created its type adapter, unlike refreshCarState,
		// which checks for it first.
		foodPage.getTypeAdapter().setTypeCounts(selectCounts);
		shopCarView.updateSumPrice(sum);

		// 更新列表
		if (foodPage.getAdapter() != null && foodPage.getAdapter().getItemCount() > 0) {
			List<FoodBean> foods = foodPage.getAdapter().foods;
			size = foods.size();
			for (int i = 0; i < size; i++) {
				FoodBean listBean = foods.get(i);
				if (bean.id.equals(listBean.id)) {
					listBean.setSelectCount(bean.getSelectCount());
					Logger.e(TAG, "dealCar food list count = " + listBean.getSelectCount() + " cur count = "
							+ bean.getSelectCount());
					break;
				}
			}
			foodPage.getAdapter().notifyDataSetChanged();
		}

		// Persists the rebuilt totals, the cart list and the per-type counts under the current
		// cinema's id.
		ShopCarCacheManager.getInstance().updateFoods(cinema.id, allCount, sum,
				carAdapter.getFoods(), selectCounts);
	}

	public void clearCar(View v) {
		// Clearing runs from the dialog's click callback, not straight away.
		TextStyleUtil.showClearDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearCar();
			}
		});
	}

	/**
	 * 清空购物车
	 * 
	 */
	private void clearCar() {
		// The counts are zeroed on the cart beans before they are dropped. dealCar stores the
		// passed-in page and hot beans themselves, so those objects read zero too.
		List<FoodBean> foods = carAdapter.getFoods();
		int size = foods.size();
		for (int i = 0; i < size; i++) {
			foods.get(i).setSelectCount(0);
		}
		carAdapter.setFoods(new ArrayList<FoodBean>());
		// Unlike refreshCarState, this does not check that the page adapters exist.
		foodPage.getAdapter().clear();
		foodPage.getTypeAdapter().setTypeCounts(new HashMap<String, Long>());
		shopCarView.updateCount(0);
		shopCarView.updateSumPrice(BigDecimal.ZERO);
		ShopCarCacheManager.getInstance().clearFoods();
	}

	/**
	 * Flattens foodsMap into one list in typeList order; a type missing from the map adds nothing.
	 * Type badge counts are keyed by type name and matched against each cached food's type_name.
	 */
	private void loadFoodLists(List<TypeBean> typeList,
			HashMap<String, List<FoodBean>> foodsMap) {
		List<FoodBean> selectList = new ArrayList<>();
		int size = typeList.size();
		for (int i = 0; i < size; i++) {
			TypeBean bean = typeList.get(i);
			if (foodsMap.containsKey(bean.id)) {
				selectList.addAll(foodsMap.get(bean.id));
			}
		}

		HashMap<String, Long> map = new HashMap<>();

		// 获取购物车缓存
		ShopCarCache shopCarCache = ShopCarCacheManager.getInstance().getCar(
				cinema.id);

		if (shopCarCache != null && shopCarCache.foods != null) {

			List<FoodBean> carList = shopCarCache.foods;

			int carsize = carList.size();
			Logger.e(TAG, " cachesize = " + carsize);
				int tsize = typeList.size();
				for (int i = 0; i < tsize; i++) {
					TypeBean bean = typeList.get(i);
					String name = bean.name;

					Logger.e(TAG, " type_name = " + name);

					for (int j = 0; j < carsize; j++) {
						FoodBean cacheBean = carList.get(j);
						if (name.equals(cacheBean.type_name)) {
							// Adds to the num the type already had from the response. Example:
							// cached drinks with counts 1 and 2 raise num by 3, and the map stores
							// the running total.
							bean.num += cacheBean.getSelectCount();
							Logger.e(TAG, " type_name num = " + bean.num);
							map.put(bean.name, Long.valueOf(bean.num));
						}
					}
				}

				size = selectList.size();
				for (int i = 0; i < size; i++) {
					FoodBean bean = selectList.get(i);
					// setInventory runs for every food in both branches before the page is loaded.
					bean.setInventory();
					String id = bean.id;
					for (int j = 0; j < carsize; j++) {
						FoodBean cacheBean = carList.get(j);
						if (id.equals(cacheBean.id)) {
							bean.setSelectCount(cacheBean.getSelectCount());
							Logger.e(TAG, " type_name count = "
									+ bean.getSelectCount() + " cache count = "
									+ cacheBean.getSelectCount());
						}
					}
				}
		} else {
			size = selectList.size();
			for (int i = 0; i < size; i++) {
				FoodBean bean = selectList.get(i);
				bean.setInventory();
			}
		}
		// The page receives the flat food list and the type counts built from the cache, or an
		// empty map when there is no cache.
		foodPage.load(this, typeList, selectList, map);
	}

	/**
	 * Fills the hot slots in order from index 0, and shows the divider only when there is at least
	 * one hot food.
	 */
	private void showHotFoods(List<FoodBean> hotList) {
		hotFoods = hotList;
		// With no hot foods the whole block is hidden. The slots are hidden first and shown for
		// each hot food, so a shorter list leaves no slot of the last one.
		for (LinearLayout layout : foodLayouts) {
			layout.setVisibility(View.GONE);
		}
		if (hotFoods.size() == 0) {
			hotListLayout.setVisibility(View.GONE);
		} else {
			hotListLayout.setVisibility(View.VISIBLE);
			dividerText.setVisibility(View.VISIBLE);
			for (int i = 0; i < hotFoods.size(); i++) {
				FoodBean bean = hotFoods.get(i);
				// 库存显示上限为999
				if (bean.over_inventory_sell_flag == 1) {
					bean.inventory = 999;
				} else {
					if (bean.inventory > 999) {
						bean.inventory = 999;
					}
				}
				if (i == 0) {
					foodName1Text.setText(bean.name);
					TextStyleUtil.setPriceText(foodPrice1Text,StringUtils.formatPrice(bean.price));
					ImageLoader2.load(bean.pic, food1Image, R.drawable.home_poster_image);
				} else if (i == 1) {
					foodName2Text.setText(bean.name);
					TextStyleUtil.setPriceText(foodPrice2Text,StringUtils.formatPrice(bean.price));
					ImageLoader2.load(bean.pic, food2Image, R.drawable.home_poster_image);
				} else if (i == 2) {
					foodName3Text.setText(bean.name);
					TextStyleUtil.setPriceText(foodPrice3Text,StringUtils.formatPrice(bean.price));
					ImageLoader2.load(bean.pic, food3Image, R.drawable.home_poster_image);
				} else {
					// Anything past the third food has no slot, so the loop stops.
					break;
				}
				foodLayouts.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The single listener for food list requests from initData and onResume.
	 */
	private HttpClient.ResponseListener foodListCallback = new HttpClient.ResponseListener() {

		@Override
		public void onResponse(String url, ApiResponse response) {
			Logger.e(TAG, "data = " + response.data);
			if (response.isSuccess()) {
				// The response data is read as three JSON fields: the types, the hot list and a
				// map from type id to foods.
				String typeListJson = JsonUtils.getString(response.data, "type");
				String hotFoodsJson = JsonUtils.getString(response.data, "hot_list");
				String foodListJson = JsonUtils.getString(response.data, "list");

				List<TypeBean> typeList = JsonUtils.fromJson(
						typeListJson, new TypeToken<List<TypeBean>>() {
						}.getType());
				List<FoodBean> hotFoods = JsonUtils.fromJson(
						hotFoodsJson, new TypeToken<List<FoodBean>>() {
						}.getType());
				HashMap<String, List<FoodBean>> foodListMap = JsonUtils
						.fromJson(foodListJson,
								new TypeToken<HashMap<String, List<FoodBean>>>() {
								}.getType());
				Logger.e(TAG, "foodLists = " + (foodListMap == null ? 0 : foodListMap.size()));

				// 容错处理
				if (hotFoods == null) {
					hotFoods = new ArrayList<>();
				}
				if (typeList == null) {
					typeList = new ArrayList<>();
				}
				if (foodListMap == null) {
					foodListMap = new HashMap<>();
				}
				// 热门商品最多显示3个
				if (hotFoods.size() > 3) {
					// Keeps the first three items in their order by copying them and refilling the
					// same list.
					List<FoodBean> list = new ArrayList<>();
					for (int i = 0; i < 3; i++) {
						list.add(hotFoods.get(i));
					}
					hotFoods.clear();
					hotFoods.addAll(list);
				}
				// The hot slots are drawn before the page loads, and hotFoods is replaced by this
				// trimmed list.
				showHotFoods(hotFoods);
				loadFoodLists(typeList, foodListMap);
			} else {
				handleError(2, url, response);
			}
			// The loading indicator is hidden after both success and error.
			hideLoading();
		}
	};

}
