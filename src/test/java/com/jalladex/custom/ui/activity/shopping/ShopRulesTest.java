package com.jalladex.custom.ui.activity.shopping;

import android.content.Intent;
import android.widget.TextView;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.CinemaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.order.payment.TextStyleUtil;

import static com.jalladex.custom.ui.activity.shopping.ShopMallTest.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the shop screens rest on: the carts kept per cinema, and failed answers. */
@RunWith(AppTestRunner.class)
public class ShopRulesTest {

    /** A new process: the carts come back from the store. */
    private static ShopCarCacheManager restart() throws Exception {
        Field instance = ShopCarCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ShopCarCacheManager.getInstance();
    }

    @Test
    public void cartsArePerCinemaLiveAndPersisted() throws Exception {
        Screens.chooseCinema(0);
        ShopCarCacheManager manager = restart();
        assertNull(manager.getCar("c1"));
        FoodBean badge = goods("g1", "徽章", "39.00", 2);
        manager.addGoods("c1", badge);
        manager.addGoods("c1", goods("g4", "帆布袋", "49.50", 40));
        manager.updateGoods("c1", badge, true);
        manager.updateGoods("c1", badge, true);
        ShopCarCache car = manager.getCar("c1");
        assertSame(car, manager.getCar("c1"));
        assertNull(manager.getCar("c2"));
        assertEquals(2, badge.getSelectCount());
        assertNotSame(badge, car.goods.get(0));
        assertEquals(3, car.goodsCount);
        assertEquals(0, new BigDecimal("127.50").compareTo(car.getGoodSumMoney()));
        manager.cancelGoods("c1", badge);
        assertEquals(0, new BigDecimal("49.50").compareTo(car.getGoodSumMoney()));

        List<FoodBean> foods = new ArrayList<>(Arrays.asList(goods("f1", "单人套餐", "35.00", 50)));
        HashMap<String, Long> types = new HashMap<>();
        types.put("套餐", 1L);
        manager.updateFoods("c2", 1, new BigDecimal("35.00"), foods, types);
        foods.clear();
        types.clear();

        manager = restart();
        car = manager.getCar("c1");
        assertEquals(3, car.goodsCount);
        assertFalse(car.goods.get(0).isSelected);
        assertEquals(2, car.goods.get(0).getSelectCount());
        assertEquals("单人套餐", manager.getCar("c2").foods.get(0).name);
        assertEquals(Long.valueOf(1), manager.getCar("c2").typeSelect.get("套餐"));

        // Delete and clear act on the current cinema's cart only.
        assertTrue(manager.deleteGood(car.goods.get(0)));
        assertEquals(1, car.goodsCount);
        manager.clearFoods();
        assertEquals(1, manager.getCar("c2").foods.size());
        Screens.chooseCinema(1);
        manager.clearFoods();
        assertEquals(0, manager.getCar("c2").foods.size());
        assertEquals(0, manager.getCar("c2").foodsSumPrice.signum());
    }

    @Test
    public void stockCapsTheCountAndOverSellingCountsAs999() {
        FoodBean cola = goods("f5", "可乐", "12.00", 0);
        cola.over_inventory_sell_flag = 1;
        assertFalse(cola.isCanAdd());
        FoodBean chicken = goods("f4", "鸡米花", "18.00", 1500);
        TextView stock = new TextView(LYAppContext.getInstance().getContext());
        TextStyleUtil.showInventory(stock, cola, "份");
        assertEquals("库存：999份", stock.getText().toString());
        chicken.setInventory();
        assertEquals(999, chicken.inventory);
        chicken.inventory = 2;
        chicken.setSelectCount(2);
        chicken.setSelectCount(3);
        assertEquals(2, chicken.getSelectCount());
        assertFalse(chicken.isCanAdd());
        TextStyleUtil.showInventory(stock, chicken, "份");
        assertEquals("库存：0份", stock.getText().toString());
    }

    @Test
    public void failedAnswersShowTheServersMessage() throws Exception {
        Screens.chooseCinema(0);
        ShopCategoryListActivity category = Robolectric.buildActivity(ShopCategoryListActivity.class,
                new Intent().putExtra("goods_type_id", "gt9")).setup().get();
        Screens.settle(1000);
        assertTrue(Screens.texts(category.getWindow().getDecorView()).containsAll(Arrays.asList("分类列表", "商品分类不存在")));
        category.findViewById(R.id.error_page_button).performClick();
        assertNull(category.findViewById(R.id.error_page_button));
        Screens.settle(1000);
        assertTrue(category.findViewById(R.id.error_page_button).isShown());

        CinemaData gone = new CinemaData();
        gone.id = "c9";
        gone.name = "已关闭的影院";
        LYAppContext.getInstance().cacheStore.saveCinemaData(gone);
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Screens.settle(1000);
        assertEquals("影院不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(list.findViewById(R.id.loading_progress).isShown());
    }
}
