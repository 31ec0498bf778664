/*
 * Unit checks on the rules the shop screens rely on. FoodBean's stock caps its select count, and
 * setInventory caps stock at 999. FoodTypeAdapter lays out no rows for a null list. The mall list
 * toasts the server's error for an unknown cinema, and each pull-down asks again.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.net.entity.CinemaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.cinema.FoodTypeAdapter;

import static com.jalladex.custom.OrderTest.loading;
import static com.jalladex.custom.ui.activity.shopping.ShopMallTest.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shop screens rest on: the food stock, the food types, and the mall list's failed answer. */
@RunWith(AppTestRunner.class)
public class ShopRulesTest {

    @Test
    public void stockCapsTheCountAndOverSellingCountsAs999() {
        FoodBean cola = goods("f5", "可乐", "12.00", 0);
        cola.over_inventory_sell_flag = 1;
        // isCanAdd reads the inventory as it stands, so before setInventory the over-sell flag
        // does not help: stock 0 refuses adding.
        assertFalse(cola.isCanAdd());
        cola.setInventory();
        assertEquals(999, cola.inventory);
        FoodBean chicken = goods("f4", "鸡米花", "18.00", 1500);
        chicken.setInventory();
        // Stock of 1500 is lowered to 999, so setInventory caps large stock too, not only goods
        // sold beyond stock.
        assertEquals(999, chicken.inventory);
        chicken.inventory = 2;
        chicken.setSelectCount(2);
        // 3 is above the stock of 2 and is refused, leaving the count at 2; at count equal to
        // stock, no more can be added.
        chicken.setSelectCount(3);
        assertEquals(2, chicken.getSelectCount());
        assertFalse(chicken.isCanAdd());
    }

    @Test
    public void aFoodTypeListWithoutTypesLaysOutEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView types = new RecyclerView(activity);
        types.setLayoutManager(new LinearLayoutManager(activity));
        types.setAdapter(new FoodTypeAdapter(activity, null));
        activity.setContentView(types);
        // Idling the main looper runs the pending layout, so the child count is read after the
        // list has laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, types.getChildCount());
    }

    @Test
    public void mallListToastsTheServersMessage() throws Exception {
        Screens.chooseCinema(0);
        CinemaData gone = new CinemaData();
        gone.id = "c9";
        gone.name = "已关闭的影院";
        // Saving c9 after choosing index 0 makes c9 the cinema the list asks for, and the server
        // answers that it does not exist.
        LYAppContext.getInstance().cacheStore.saveCinemaData(gone);
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Screens.settle(1000);
        assertEquals("影院不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(list));
        // a failed pull-down ends its refresh, so the next pull asks again
        View grid = list.findViewById(R.id.lv_shop_list);
        ShopMallTest.pull(grid, 300);
        Screens.settle(1000);
        ShopMallTest.pull(grid, 300);
        Screens.settle(1000);
        // The first load toasts once and each pull-down toasts again: 1 + 2 = 3, which shows the
        // failed refresh was ended and the second pull sent a new request.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
