/*
 * Exercises the food counter and the food detail for the chosen cinema, checking cart count, sum,
 * row counts and per-type badges as items are added and removed. Before each test cinema 0 is
 * chosen and cinema c1's cart is emptied, since the cart cache outlives activities and tests. open
 * builds the list and keeps its controller and decor view; row waits briefly and returns a
 * laid-out row, tap clicks a button in it, and badge reads a type's badge. Cart changes made on
 * the list, the hot foods, the cart sheet or the detail page all show in the same count and sum.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.jalladex.custom.ui.activity.shopping.ShopMallTest.shown;
import static com.jalladex.custom.ui.activity.shopping.ShopMallTest.text;
import static com.jalladex.custom.ui.activity.shopping.ShopMallTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The food counter and the food detail (issue 7) against the API stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShopFoodTest {
    private ActivityController<ShopFoodListActivity> controller;
    private ShopFoodListActivity activity;
    private View root;

    @Before
    public void emptyCart() throws Exception {
        Screens.chooseCinema(0);
        // The cart is looked up by cinema id; null means none has been made yet, so there is
        // nothing to clear.
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar("c1");
        if (car != null) {
            car.clearFoods();
        }
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(ShopFoodListActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        Screens.settle(1500);
    }

    /** The row at position of the list (recycler view) id. */
    private View row(int list, int position) throws Exception {
        Screens.settle(100);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here; the short wait lets the list lay out after a change.
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int list, int position, int button) throws Exception {
        row(list, position).findViewById(button).performClick();
    }

    private String badge(int type) throws Exception {
        View badge = row(R.id.rv_food_types, type).findViewById(R.id.tv_badge);
        // A hidden badge reads as "", so tests compare an emptied type with "".
        return badge.getVisibility() == View.VISIBLE ? ((android.widget.TextView) badge).getText().toString() : "";
    }

    @Test
    public void counterChangesTheCartFromFoodsHotFoodsAndTheCartSheet() throws Exception {
        open();
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("餐饮", "星光影城（朝阳大悦城店）",
                "单人套餐", "双人套餐", "焦糖爆米花", "套餐", "小食", "饮品", "鸡米花")));
        // Row 0 plus gives count 1 and ¥35. The first hot food and row 2 then bring count 3 and
        // ¥92, so row 0 now holds 2 (¥70) and row 2 costs ¥22; badge 0 counts row 0, badge 1 row
        // 2.
        tap(R.id.rv_foods, 0, R.id.tv_add_plus);
        assertEquals("1", text(root, R.id.tv_car_count));
        assertEquals("¥35", text(root, R.id.tv_car_sum));
        assertEquals("1", badge(0));
        root.findViewById(R.id.iv_food1_add).performClick();
        tap(R.id.rv_foods, 2, R.id.tv_add_plus);
        assertEquals("3", text(root, R.id.tv_car_count));
        assertEquals("¥92", text(root, R.id.tv_car_sum));
        assertEquals("2", text(row(R.id.rv_foods, 0), R.id.tv_add_count));
        assertEquals("2", badge(0));
        assertEquals("1", badge(1));
        // Removing row 2's only item clears badge 1 to "".
        tap(R.id.rv_foods, 2, R.id.tv_add_minus);
        assertEquals("", badge(1));

        // The cart sheet opens over the dim layer; its rows change the cart too.
        root.findViewById(R.id.fl_bottom_car).performClick();
        Screens.settle(500);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(root.findViewById(R.id.car_container));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertTrue(shown(root, R.id.blackview));
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.car_recyclerview)).getAdapter().getItemCount());
        tap(R.id.car_recyclerview, 0, R.id.tv_add_minus);
        assertEquals("1", text(root, R.id.tv_car_count));
        assertEquals("1", text(row(R.id.rv_foods, 0), R.id.tv_add_count));
        root.findViewById(R.id.blackview).performClick();
        Screens.settle(500);
        assertFalse(shown(root, R.id.blackview));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        // Paying opens the goods order with TYPE "2".
        root.findViewById(R.id.tv_card_pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalladex.custom.action.GOODS_ORDER", pay.getAction());
        assertEquals("2", pay.getStringExtra("TYPE"));
    }

    @Test
    public void cartSurvivesReopeningAndClearingAsksFirst() throws Exception {
        open();
        // Two of row 1 give ¥98, so ¥49 each; badge 0 reads 2 after reopening, so row 1 is also of
        // type 0.
        tap(R.id.rv_foods, 1, R.id.tv_add_plus);
        tap(R.id.rv_foods, 1, R.id.tv_add_plus);
        // Destroying and reopening shows that the cart comes back from the cache, not from the old
        // activity.
        controller.pause().stop().destroy();
        open();
        assertEquals("2", text(root, R.id.tv_car_count));
        assertEquals("¥98", text(root, R.id.tv_car_sum));
        assertEquals("2", text(row(R.id.rv_foods, 1), R.id.tv_add_count));
        assertEquals("2", badge(0));

        // Clearing asks first; confirming hides the count, sets ¥0 and clears the badge, and
        // paying with an empty cart only toasts.
        root.findViewById(R.id.tv_clear_car).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空购物车吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertFalse(shown(root, R.id.tv_car_count));
        assertEquals("¥0", text(root, R.id.tv_car_sum));
        assertEquals("", badge(0));
        root.findViewById(R.id.tv_card_pay).performClick();
        assertEquals("请您选择餐饮", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the emptied cart kept, the cola sold beyond its stock can still be added.
        controller.pause().stop().destroy();
        open();
        tap(R.id.rv_foods, 4, R.id.tv_add_plus);
        assertEquals("1", text(root, R.id.tv_car_count));
    }

    @Test
    public void counterOpensDetailPickerAndCinemaAndReloadsForAnotherCinema() throws Exception {
        open();
        // The second hot food opens the detail with its FoodBean f2 under "shopid"; the cinema
        // name opens the cinema list and the info row the cinema detail.
        root.findViewById(R.id.ll_food2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopFoodDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("f2", ((FoodBean) detail.getSerializableExtra("shopid")).id);
        root.findViewById(R.id.tv_goods_cinema_name).performClick();
        assertEquals("com.jalladex.custom.action.CINEMA_LIST", shadowOf(activity).getNextStartedActivity().getAction());
        root.findViewById(R.id.ll_cinema_info).performClick();
        assertEquals("com.jalladex.custom.ui.activity.cinema.CinemaDetailActivity_hyc",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Screens.chooseCinema(2);
        // The broadcast is handled while paused and the reload happens on resume; cinema c3 has no
        // hot list and no foods.
        controller.pause();
        activity.onReceive("CHANGE_CINEMA", 0, null);
        controller.resume();
        Screens.settle(1200);
        assertTrue(texts(activity).contains("星光影城（上海五角场店）"));
        assertFalse(shown(root, R.id.ll_hot_list));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.rv_foods)).getAdapter().getItemCount());
    }

    @Test
    public void foodDetailShowsTheFoodAndCountsWhileStockLasts() throws Exception {
        // Only the id is set; the detail page loads the rest for the chosen cinema.
        FoodBean chicken = new FoodBean();
        chicken.id = "f4";
        Activity detail = Robolectric.buildActivity(ShopFoodDetailsActivity.class,
                new Intent().putExtra("shopid", chicken)).setup().get();
        Screens.settle(1200);
        View page = detail.getWindow().getDecorView();
        assertTrue(texts(detail).containsAll(Arrays.asList("详情", "鸡米花", "现炸鸡米花一份。", "¥18", "库存：5份", "1/1")));
        View add = page.findViewById(R.id.tv_add);
        // Six adds and one remove give 4: stock is 5, so the count stops at 5, then 5 − 1 = 4 and
        // 4 × ¥18 = ¥72.
        for (int i = 0; i < 6; i++) {
            add.findViewById(R.id.tv_add_plus).performClick();
        }
        add.findViewById(R.id.tv_add_minus).performClick();
        assertEquals("4", text(add, R.id.tv_add_count));
        assertEquals("4", text(page, R.id.tv_car_count));
        assertEquals("¥72", text(page, R.id.tv_car_sum));
        page.findViewById(R.id.tv_card_pay).performClick();
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("TYPE"));

        // Confirming the clear empties the cart from the detail page too, and paying then only
        // toasts.
        page.findViewById(R.id.tv_clear_car).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertFalse(shown(add, R.id.tv_add_count));
        page.findViewById(R.id.tv_card_pay).performClick();
        assertEquals("请您选择餐饮", ShadowToast.getTextOfLatestToast());

        // Not sold at the other cinema: an empty answer, whose dialog closes the page.
        Screens.chooseCinema(1);
        detail = Robolectric.buildActivity(ShopFoodDetailsActivity.class, new Intent().putExtra("shopid", chicken)).setup().get();
        Screens.settle(1000);
        // Cinema 1 gives an empty answer, so a ConfirmDialog reports the food missing and its
        // button finishes the page.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("该商品不存在或已下架"));
        dialog.confirmButton.performClick();
        assertTrue(detail.isFinishing());
    }
}
