package com.jalladex.custom.cache;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.application.CacheStore;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.order.payment.JsonUtils;
import app.order.payment.TextStyleUtil;

/**
 * The carts, one ShopCarCache per cinema id: mall goods changed line by line here, foods handed
 * over whole by the food screens. getCar gives the same live cart each time; every change is
 * saved in the CacheStore, so the carts outlive the screens and the app.
 */
public class ShopCarCacheManager {
    private static final String KEY = "shop_car";
    private static ShopCarCacheManager instance;
    private final HashMap<String, ShopCarCache> cars;

    private ShopCarCacheManager() {
        // The saved carts are read once, on first use. A null result starts with no carts.
        HashMap<String, ShopCarCache> saved = JsonUtils.fromJson(store().getString(KEY),
                new TypeToken<HashMap<String, ShopCarCache>>() {}.getType());
        cars = saved == null ? new HashMap<String, ShopCarCache>() : saved;
    }

    /**
     * Synchronized, so the saved carts are loaded into a single instance.
     */
    public static synchronized ShopCarCacheManager getInstance() {
        if (instance == null) {
            instance = new ShopCarCacheManager();
        }
        return instance;
    }

    private static CacheStore store() {
        // Needs LYAppContext to be initialized before the first call.
        return LYAppContext.getInstance().cacheStore;
    }

    private void save() {
        // Every change rewrites all carts as one JSON string.
        store().put(KEY, JsonUtils.toJson(cars));
    }

    /** The cinema's cart, or null when it has none. */
    public ShopCarCache getCar(String cinemaId) {
        return cars.get(cinemaId);
    }

    /**
     * Creates and registers an empty cart under the id, so a change always has a cart to land in.
     */
    private ShopCarCache getOrCreateCar(String cinemaId) {
        ShopCarCache car = cars.get(cinemaId);
        if (car == null) {
            car = new ShopCarCache();
            car.cinemaId = cinemaId;
            cars.put(cinemaId, car);
        }
        return car;
    }

    /** The current cinema's cart. */
    private ShopCarCache getCurrentCar() {
        // Uses the cinema saved in CacheStore, not a cinema id passed in.
        return cars.get(LYAppContext.getInstance().cacheStore.getCinema().id);
    }

    /**
     * Lines match on id rather than on object identity; the first match wins.
     */
    private static FoodBean findLine(ShopCarCache car, FoodBean bean) {
        if (car != null && car.goods != null) {
            for (FoodBean line : car.goods) {
                if (line.id.equals(bean.id)) {
                    return line;
                }
            }
        }
        return null;
    }

    public boolean isHasCinemaGoodsCache(String cinemaId, FoodBean bean) {
        return findLine(cars.get(cinemaId), bean) != null;
    }

    /** Puts one of the goods in the cart: the bean's count becomes 1 and a copy of it the line. */
    public void addGoods(String cinemaId, FoodBean bean) {
        ShopCarCache car = getOrCreateCar(cinemaId);
        if (car.goods == null) {
            car.goods = new ArrayList<FoodBean>();
        }
        // The caller's bean is set to 1 before copying, so the line starts at 1. The JSON round
        // trip keeps later changes to the bean out of the line. An id already in the cart gets a
        // second line; isHasCinemaGoodsCache tells whether one exists.
        bean.setSelectCount(1);
        car.goods.add(JsonUtils.fromJson(JsonUtils.toJson(bean), FoodBean.class));
        car.goodsCount += bean.getSelectCount();
        save();
    }

    /** One more (increase) or one less of a line; the bean takes the line's new count. */
    public void updateGoods(String cinemaId, FoodBean bean, boolean increase) {
        ShopCarCache car = cars.get(cinemaId);
        FoodBean line = findLine(car, bean);
        // With no cart or no matching line, nothing changes and nothing is saved.
        if (line == null) {
            return;
        }
        long before = line.getSelectCount();
        line.setSelectCount(increase ? before + 1 : before - 1);
        bean.setSelectCount(line.getSelectCount());
        // goodsCount moves by the difference: going from 3 to 4 adds 1, and going from 3 to 2
        // takes 1 away.
        car.goodsCount += line.getSelectCount() - before;
        save();
    }

    /** The line's check mark: takes it out of the total, or puts it back. */
    public void toggleGoodsSelected(String cinemaId, FoodBean bean) {
        FoodBean line = findLine(cars.get(cinemaId), bean);
        if (line != null) {
            line.isSelected = !line.isSelected;
            save();
        }
    }

    /** Takes a line out of the current cinema's cart. */
    public boolean deleteGood(FoodBean bean) {
        ShopCarCache car = getCurrentCar();
        boolean deleted = car != null && car.deleteGoods(bean);
        if (deleted) {
            save();
        }
        return deleted;
    }

    /** Shows the count of goods in the cinema's cart on the badge. */
    public void setGoodsAllNum(TextView badge, String cinemaId) {
        ShopCarCache car = cars.get(cinemaId);
        // A cinema without a cart shows 0.
        TextStyleUtil.showBadge(badge, car == null ? 0 : car.goodsCount);
    }

    /** Keeps the food cart as the food screens computed it; the list is copied. */
    public void updateFoods(String cinemaId, int count, BigDecimal sum, List<FoodBean> foods,
                            HashMap<String, Long> typeSelect) {
        ShopCarCache car = getOrCreateCar(cinemaId);
        // The list and map are copied, so the caller's later edits do not reach the cart. The
        // FoodBeans themselves are shared.
        car.foods = new ArrayList<FoodBean>(foods);
        car.foodsCount = count;
        car.foodsSumPrice = sum;
        car.typeSelect = new HashMap<String, Long>(typeSelect);
        save();
    }

    /** Empties the current cinema's food cart. */
    public void clearFoods() {
        ShopCarCache car = getCurrentCar();
        if (car != null) {
            car.clearFoods();
            save();
        }
    }
}
