/*
 * Robolectric tests that drive the shop screens: the mall grid and its pages, a category list and
 * its empty page, and the goods detail with its stock-capped add to cart. They also cover the
 * cart's counts and total, a goods order's details with its codes and refund, an expired login,
 * and the full-screen code page. Each test starts at cinema index 0, and several switch to index 2
 * partway through. Answers arrive asynchronously, so every step that loads is followed by
 * Screens.settle before its asserts. The cart is kept per cinema id in the ShopCarCacheManager
 * singleton, so cart tests empty cinema c1's cart first; the static helpers are shared with
 * ShopRulesTest.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.Goods;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshGridView;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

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

import app.order.payment.Navigator;
import java.util.List;

import static com.jalladex.custom.OrderTest.loading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods mall (issue 6) against the API stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShopMallTest {

    /**
     * Runs before every test, so each one begins at cinema index 0 whatever cinema an earlier test
     * left chosen.
     */
    @Before
    public void chooseCinema() throws Exception {
        Screens.chooseCinema(0);
    }

    /** A finger drawn down (dy > 0) or up (dy < 0, in dp) over the view. */
    static void pull(View view, float dy) {
        // All four events share this downTime t and are spaced 10 ms apart, so the view receives
        // them as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // dy is given in dp and turned into pixels here; for example, -300 dp at density 2 becomes
        // -600 px, and the finger ends 600 px above the view's centre.
        dy *= view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves first halfway and then the whole way before it lifts, so the view sees
        // a drag in progress rather than a jump from down to up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static List<String> texts(android.app.Activity activity) {
        // Reads the whole window under the decor view, so texts in the title bar and header count
        // as well as those in lists.
        return Screens.texts(activity.getWindow().getDecorView());
    }

    static String text(View root, int id) {
        // The cast fails if the id belongs to a view that is not a TextView, and the call fails if
        // no view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // Only VISIBLE counts: both INVISIBLE and GONE give false. Only the view's own flag is
        // read, not its parents' flags.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A goods bean as the detail answer gives it. */
    static FoodBean goods(String id, String name, String price, int inventory) {
        // Only id, name, price and inventory are set; every other field keeps its default. Price
        // stays a string such as "199.00", as the cart totals below expect.
        FoodBean bean = new FoodBean();
        bean.id = id;
        bean.name = name;
        bean.price = price;
        bean.inventory = inventory;
        return bean;
    }

    @Test
    public void mallListShowsHeaderAndPagesAndOpensCategoriesAndGoods() throws Exception {
        ActivityController<ShopListActivity> controller = Robolectric.buildActivity(ShopListActivity.class).setup();
        ShopListActivity activity = controller.get();
        Screens.settle(1500);
        // The list of texts is passed as the failure message, so a missing string shows what the
        // screen did show. Before any paging, the second page's voucher is absent.
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("商城",
                "星光影城（朝阳大悦城店）", "电影周边", "观影兑换券", "全部商品", "星海远航 限定徽章", "影城定制帆布袋")));
        assertFalse(texts(activity).contains("IMAX兑换券"));

        PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.lv_shop_list);
        // Pulling up by 300 dp loads the next page; a second pull up finds no more pages and only
        // toasts.
        pull(grid, -300);
        Screens.settle(1200);
        assertTrue(texts(activity).contains("IMAX兑换券"));
        pull(grid, -300);
        Screens.settle(1200);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Pulling down refreshes from the first page, which drops the second page's goods again.
        pull(grid, 300);
        Screens.settle(1200);
        assertFalse(texts(activity).contains("IMAX兑换券"));
        // The assertion expects the adapter to report 6 items; with 2 subtracted, 4 remain once
        // the refresh has dropped page two.
        assertEquals(4, grid.getRefreshableView().getAdapter().getCount() - 2);

        ((ViewGroup) activity.findViewById(R.id.ll_goods_types)).getChildAt(1).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopCategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("gt2", category.getStringExtra("goods_type_id"));
        assertEquals("观影兑换券", category.getStringExtra("goods_type_name"));
        // Child 2 of the grid is expected to open goods g1, whose id reaches the detail screen
        // under the extra shopid.
        grid.getRefreshableView().getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g1", detail.getStringExtra("shopid"));

        // Another cinema chosen meanwhile: the name at once, its goods when the screen is back.
        Screens.chooseCinema(2);
        controller.pause();
        // The cinema-change broadcast is delivered while the screen is paused; the asserts run
        // only after resume and settle.
        activity.onReceive("CHANGE_CINEMA", 0, null);
        controller.resume();
        Screens.settle(1200);
        assertTrue(texts(activity).contains("星光影城（上海五角场店）"));
        // Cinema index 2 has no voucher category, so its absence shows that the goods were loaded
        // again for the new cinema.
        assertFalse(texts(activity).contains("观影兑换券"));
    }

    @Test
    public void categoryListPagesOpensGoodsAndShowsTheEmptyPage() throws Exception {
        Intent intent = new Intent().putExtra("goods_type_id", "gt1").putExtra("goods_type_name", "电影周边");
        // setup runs create, start and resume, so the first page is requested at once and settle
        // lets it arrive.
        ShopCategoryListActivity activity = Robolectric.buildActivity(ShopCategoryListActivity.class, intent).setup().get();
        Screens.settle(1200);
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("电影周边", "星海远航 限定徽章", "影城定制帆布袋")));
        assertFalse(texts(activity).contains("星海远航 飞船模型"));
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.lv_shop_category_list);
        pull(list, -300);
        Screens.settle(1200);
        assertTrue(texts(activity).contains("星海远航 飞船模型"));
        pull(list, -300);
        Screens.settle(1200);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        ListView rows = list.getRefreshableView();
        // Position 2 and id 2 are expected to map to goods g2.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals("g2", shadowOf(activity).getNextStartedActivity().getStringExtra("shopid"));

        // The vouchers are not sold in Shanghai: the empty page, whose tap loads again.
        Screens.chooseCinema(2);
        // The same intent is reused; putExtra replaces the earlier gt1 values under the same keys.
        intent.putExtra("goods_type_id", "gt2").putExtra("goods_type_name", "观影兑换券");
        activity = Robolectric.buildActivity(ShopCategoryListActivity.class, intent).setup().get();
        Screens.settle(1200);
        View empty = activity.findViewById(R.id.rl_error_body);
        // findViewById on a view whose own id matches returns that view, so shown checks the error
        // body itself.
        assertTrue(shown(empty, R.id.rl_error_body));
        assertTrue(texts(activity).contains("暂无商品，点击重试"));
        empty.performClick();
        // The loading state is checked before any settle, so the tap must start the reload at
        // once; after settle it has ended, and the answer is empty again.
        assertTrue(loading(activity));
        Screens.settle(1000);
        assertFalse(loading(activity));
        assertTrue(shown(empty, R.id.rl_error_body));
    }

    @Test
    public void goodsDetailAddsToTheCartWhileStockLastsAndOpensTheCart() throws Exception {
        // The cart singleton can still hold goods from an earlier test, so c1's cart is emptied to
        // make the count start at zero.
        ShopCarCache old = ShopCarCacheManager.getInstance().getCar("c1");
        if (old != null) {
            old.clearGoods();
        }
        ShopDetailsActivity activity = Robolectric.buildActivity(ShopDetailsActivity.class,
                new Intent().putExtra("shopid", "g5")).setup().get();
        Screens.settle(1200);
        View root = activity.getWindow().getDecorView();
        assertEquals("星海远航 飞船模型", text(root, R.id.tv_name));
        assertEquals("1:500比例合金模型，限量发售。", text(root, R.id.tv_desc));
        assertEquals("¥199", text(root, R.id.tv_price));
        assertEquals("库存：3件", text(root, R.id.tv_inventory));
        assertEquals("1/1", text(root, R.id.tv_index));
        assertFalse(shown(root, R.id.tv_car_num));

        View add = root.findViewById(R.id.tv_add_car);
        // The stock is 3, so of the four taps the last is refused and the badge stops at 3.
        for (int i = 0; i < 4; i++) {
            add.performClick();
        }
        assertEquals("3", text(root, R.id.tv_car_num));
        // the line shows the goods' stock, not the stock less the cart
        assertEquals("库存：3件", text(root, R.id.tv_inventory));
        // The cart was emptied first, so this goods is its only line, at index 0.
        assertEquals(3, ShopCarCacheManager.getInstance().getCar("c1").goods.get(0).getSelectCount());

        root.findViewById(R.id.rl_car_bottom).performClick();
        assertEquals(ShopCarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each cinema has its own cart: the other cinema's is empty.
        Screens.chooseCinema(2);
        // The cart screen reads the cart of the cinema now chosen, index 2, which nothing has been
        // added to.
        ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        assertTrue(shown(car.getWindow().getDecorView(), R.id.rl_car_empty));

        // Goods that this cinema does not sell: an empty answer, whose dialog closes the page.
        activity = Robolectric.buildActivity(ShopDetailsActivity.class, new Intent().putExtra("shopid", "g7")).setup().get();
        Screens.settle(1200);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("该商品不存在或已下架", "返回")));
        // Confirming the dialog finishes the detail screen, not only the dialog.
        dialog.confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cartChangesCountsAndTotalDeletesAfterAskingAndPays() throws Exception {
        ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
        ShopCarCache old = manager.getCar("c1");
        if (old != null) {
            old.clearGoods();
        }
        ActivityController<ShopCarActivity> controller = Robolectric.buildActivity(ShopCarActivity.class).setup();
        ShopCarActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        assertTrue(shown(root, R.id.rl_car_empty));
        assertEquals("¥0", text(root, R.id.tv_all_price));
        // With an empty cart the pay button only toasts and starts nothing, which the null next
        // intent shows.
        root.findViewById(R.id.tv_card_pay).performClick();
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        manager.addGoods("c1", goods("g5", "星海远航 飞船模型", "199.00", 3));
        manager.addGoods("c1", goods("g4", "影城定制帆布袋", "49.00", 40));
        // The goods were added to the cache after setup, so the screen is paused and resumed to
        // read the cache again before the asserts.
        controller.pause().resume();
        Screens.settle(300);
        assertFalse(shown(root, R.id.rl_car_empty));
        // Both lines are ticked with count 1: 199 + 49 = 248.
        assertEquals("¥248", text(root, R.id.tv_all_price));
        ListView list = (ListView) root.findViewById(R.id.lv_car_list);
        View model = list.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            // g5 starts at 1 and has stock 3, so of three plus taps only two count: 3 × 199 + 49 =
            // 646.
            model.findViewById(R.id.tv_plus).performClick();
        }
        Screens.settle(100);
        assertEquals("3", text(list.getChildAt(0), R.id.tv_count));
        assertEquals("¥646", text(root, R.id.tv_all_price));
        list.getChildAt(0).findViewById(R.id.tv_minus).performClick();
        // One minus leaves g5 at 2: 2 × 199 + 49 = 447.
        assertEquals("¥447", text(root, R.id.tv_all_price));

        // Unticked lines leave the total; with none ticked there is nothing to pay.
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        assertEquals("¥49", text(root, R.id.tv_all_price));
        list.getChildAt(1).findViewById(R.id.cb_select).performClick();
        assertEquals("¥0", text(root, R.id.tv_all_price));
        // The lines are unticked but still in the cart, so the empty view stays hidden.
        assertFalse(shown(root, R.id.rl_car_empty));
        root.findViewById(R.id.tv_card_pay).performClick();
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        // The bag line is ticked again so that its minus below acts on a selected line.
        list.getChildAt(1).findViewById(R.id.cb_select).performClick();

        // Minus on the last one asks before deleting the line.
        list.getChildAt(1).findViewById(R.id.tv_minus).performClick();
        Screens.settle(100);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("您是否删除？", "删除")));
        dialog.confirmButton.performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // Confirming removes the bag line; only g5 is left.
        assertEquals(1, list.getAdapter().getCount());
        // The remaining g5 line still has count 2.
        assertEquals(2, manager.getCar("c1").goodsCount);

        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        // Only g5 is ticked again: 2 × 199 = 398.
        assertEquals("¥398", text(root, R.id.tv_all_price));
        root.findViewById(R.id.tv_card_pay).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalladex.custom.action.GOODS_ORDER", order.getAction());
        // The order is started by action, not by class; TYPE "1" is expected for a goods order.
        assertEquals("1", order.getStringExtra("TYPE"));
    }

    private static Intent orderIntent(String number) {
        // Only the number and the type are set; after settle, the assertions show the screen
        // fetching the rest of the order, such as status and lines, by that number.
        Order order = new Order();
        order.order_num = number;
        order.order_type = "2";
        return new Intent().putExtra("ORDER", order).putExtra("FLAG", "1");
    }

    @Test
    public void goodsOrderDetailShowsCodesRefreshesAndRefunds() throws Exception {
        Screens.settle(800);
        // The order detail is requested as a logged-in user.
        Screens.login();
        ShopOrderDetailsActivity activity = Robolectric.buildActivity(ShopOrderDetailsActivity.class,
                orderIntent("G2002")).setup().get();
        Screens.settle(1200);
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("订单详情",
                "订单状态 ：待取货", "订单号 ：G2002", "取货码 ：KX83920156", "配送方式 ：前台自取",
                "联系电话 ：13800138000", "星海远航 限定徽章", "x1", "影城定制帆布袋", "x2", "¥137", "未取货前可申请退货",
                "申请退货", "保存图片")));
        // Both codes are shown for an order that waits to be picked up, and refresh is hidden.
        assertTrue(shown(root, R.id.iv_code) && shown(root, R.id.iv_yiweima_code));
        assertFalse(shown(root, R.id.tv_refresh));
        ListView lines = (ListView) root.findViewById(R.id.lv_shop_list);
        assertTrue(((Goods) lines.getAdapter().getItem(0)).img_url.endsWith("/img/goods-badge.png"));

        root.findViewById(R.id.iv_code).performClick();
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigCodeActivity.class.getName(), big.getComponent().getClassName());
        // The QR image opens the full-screen page with type "2"; the one-dimensional code opens it
        // with type "1".
        assertEquals("2", big.getStringExtra("type"));
        assertEquals("KX83920156", big.getStringExtra("content"));
        root.findViewById(R.id.iv_yiweima_code).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        root.findViewById(R.id.tv_save).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.tv_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否确认退货？", shadowOf(ask).getMessage().toString());
        // Confirming the refund sends the request; after settle, the status reads refunded and the
        // refund button is gone.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
        assertTrue(texts(activity).containsAll(Arrays.asList("订单状态 ：已退款", "退货成功，款项将原路退回",
                "联系电话 ：13800138000")));
        assertFalse(shown(root, R.id.tv_cancel));

        // Seat delivery, not paid yet: no code, refresh only; refreshing keeps one mobile number.
        activity = Robolectric.buildActivity(ShopOrderDetailsActivity.class, orderIntent("G2001")).setup().get();
        Screens.settle(1200);
        root = activity.getWindow().getDecorView();
        root.findViewById(R.id.tv_refresh).performClick();
        Screens.settle(1000);
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("订单状态 ：待支付",
                "送餐位置 ：1号厅 IMAX 6排8座", "联系电话 ：13800138000", "单人套餐", "冰柠檬茶", "刷新")));
        // An unpaid seat-delivery order shows no code, no refund and no save button.
        assertFalse(shown(root, R.id.iv_code) || shown(root, R.id.tv_cancel) || shown(root, R.id.tv_save));

        // One line with its own code, one without: both are listed.
        activity = Robolectric.buildActivity(ShopOrderDetailsActivity.class, orderIntent("G2003")).setup().get();
        Screens.settle(1200);
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("星海远航 限定徽章", "熊猫快递 毛绒公仔")));
    }

    @Test
    public void anExpiredLoginOnTheOrderDetailAsksToLogInAgain() throws Exception {
        Screens.awaitInit();
        LYAppContext.getInstance().appInfo.setToken("tok-expired");
        // The screen is built after the token was replaced, so its request carries tok-expired.
        ShopOrderDetailsActivity activity = Robolectric.buildActivity(ShopOrderDetailsActivity.class,
                orderIntent("G2002")).setup().get();
        Screens.settle(1200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so the user can only confirm and go to login.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "LOGIN", login.getAction());
        assertEquals("15", login.getStringExtra("SOURCE"));
        // Confirming clears the stored token and starts login with source "15".
        assertTrue(LYAppContext.getInstance().isTokenEmpty());
    }

    @Test
    public void bigCodeShowsTheCodeFullScreenAndATouchClosesIt() throws Exception {
        BigCodeActivity bar = Robolectric.buildActivity(BigCodeActivity.class,
                new Intent().putExtra("type", "1").putExtra("content", "KX83920156")).setup().get();
        View root = bar.getWindow().getDecorView();
        // Type "1" is the one-dimensional code: landscape, with its text and layout shown and the
        // QR image hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, bar.getRequestedOrientation());
        assertEquals("KX83920156", text(root, R.id.tv_yiweima_code));
        assertFalse(shown(root, R.id.iv_code));
        assertTrue(shown(root, R.id.ll_yiweima_code));
        BigCodeActivity qr = Robolectric.buildActivity(BigCodeActivity.class,
                new Intent().putExtra("type", "2").putExtra("content", "KX83920156")).setup().get();
        root = qr.getWindow().getDecorView();
        // Type "2" is the QR: portrait, with the QR image shown and both the one-dimensional code
        // and the title bar hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, qr.getRequestedOrientation());
        assertTrue(shown(root, R.id.iv_code));
        assertFalse(shown(root, R.id.ll_yiweima_code));
        assertFalse(shown(root, R.id.title_bar));
        // A single ACTION_DOWN anywhere is enough to finish the page.
        qr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(qr.isFinishing());
    }
}
