package app.order.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.activity.LYWebActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeActivity;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;
import com.jalladex.custom.ui.activity.cinema.CinemaDetailActivity_hyc;
import com.jalladex.custom.ui.activity.shopping.BigCodeActivity;
import com.jalladex.custom.ui.activity.shopping.ShopCarActivity;
import com.jalladex.custom.ui.activity.shopping.ShopCategoryListActivity;
import com.jalladex.custom.ui.activity.shopping.ShopDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopFoodDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopOrderDetailsActivity;
import com.jalladex.custom.utils.debug.activity.DebugCancelDialogActivity;

import common.Logger;

/**
 * Opens the app's screens. A screen this project holds is started by its class with the extras
 * its initData reads; a screen it does not hold (login, seat map, city picker, ...) is started by
 * an Intent whose action names it ({@link #ACTION} + name), with its arguments as extras.
 */
public class Navigator {
    /**
     * A screen started by action, such as "com.jalladex.custom.action.LOGIN", needs an activity
     * with a matching intent filter.
     */
    public static final String ACTION = "com.jalladex.custom.action.";

    private static Intent screen(String name) {
        return new Intent(ACTION + name);
    }

    /**
     * With no matching activity, the start is logged and dropped instead of crashing the caller.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("Navigator", "no screen for " + intent);
        }
    }

    /**
     * Only an Activity can receive a result, hence the Activity parameter.
     */
    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.e("Navigator", "no screen for " + intent);
        }
    }

    public static void openMain(Context context) {
        // NEW_TASK lets a non-Activity context, such as the application, start the screen.
        start(context, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openDebugPanel(Context context) {
        // NEW_TASK lets a non-Activity context start the screen.
        start(context, new Intent(context, DebugCancelDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openSplash(Activity activity) {
        start(activity, screen("SPLASH"));
    }

    /** The city and cinema picker; it answers request 1 with the chosen cinema as "CINEMA_ID". */
    public static void openCitySelect(Activity activity, City city, int mode, CinemaData cinema) {
        // The extra keys must match what the picker reads. Its answer comes to activity's
        // onActivityResult with request code 1.
        startForResult(activity, screen("CITY_SELECT").putExtra("CITY", city).putExtra("STATUS", mode)
                .putExtra("CINEMA", cinema), 1);
    }

    /** Login; source names the screen that asked, autoBook goes on to booking afterwards. */
    public static void openLogin(Activity activity, boolean autoBook, String source) {
        start(activity, screen("LOGIN").putExtra("AUTO_BOOK", autoBook).putExtra("SOURCE", source));
    }

    public static void openMovieDetail(Activity activity, String movieId, String movieName, boolean presell) {
        start(activity, screen("MOVIE_DETAIL").putExtra("MOVIE_ID", movieId).putExtra("MOVIE_NAME", movieName)
                .putExtra("PRESELL", presell));
    }

    public static void openSeatmap(Activity activity, ShowInfo show, String movieName, PlayInfo playInfo) {
        start(activity, screen("SEAT_MAP").putExtra("SHOW", show).putExtra("MOVIE_NAME", movieName)
                .putExtra("PLAY_INFO", playInfo));
    }

    public static void openScan(Activity activity) {
        start(activity, screen("SCAN"));
    }

    public static void openCouponList(Activity activity) {
        start(activity, screen("COUPON_LIST"));
    }

    /** A web page in the app. */
    public static void openUrl(Activity activity, String url, String title) {
        start(activity, new Intent(activity, LYWebActivity.class).putExtra("URL", url));
    }

    public static void openPromotion(Activity activity, PromotionData promotion) {
        openUrl(activity, promotion.promotion_url, null);
    }

    /**
     * A web page reached through login: page "1", from the adverts and the pop-up whose jump type
     * is "1", is the activity page of the home pop-up (its stored URL).
     */
    public static void openPage(Activity activity, String page) {
        openUrl(activity, LYAppContext.getInstance().cacheStore.getPopPromoUrl(), null);
    }

    /** The detail page of the current cinema. */
    public static void toCinemaDetail(Activity activity) {
        start(activity, new Intent(activity, CinemaDetailActivity_hyc.class));
    }

    /** The cinema on a map, at its lng/lat. */
    public static void openCinemaMap(Activity activity, CinemaData cinema) {
        start(activity, screen("CINEMA_MAP").putExtra("CINEMA", cinema));
    }

    /** Full-screen pictures: postersJson (a list of PosterData) opened at index. */
    public static void openImageGallery(Activity activity, String title, int index, String postersJson, int type) {
        // The posters travel as JSON text, not as a list.
        start(activity, screen("IMAGE_GALLERY").putExtra("TITLE", title).putExtra("INDEX", index)
                .putExtra("POSTERS", postersJson).putExtra("TYPE", type));
    }

    /** The detail of a mall goods item. */
    public static void startShopDetails(Context context, String goodsId) {
        // The key "shopid" carries the goods id as a String here.
        start(context, new Intent(context, ShopDetailsActivity.class).putExtra("shopid", goodsId));
    }

    /** The mall goods of one category. */
    public static void startShopCategory(Context context, String typeId, String typeName) {
        start(context, new Intent(context, ShopCategoryListActivity.class).putExtra("goods_type_id", typeId)
                .putExtra("goods_type_name", typeName));
    }

    /** The current cinema's goods cart. */
    public static void startShopCar(Context context) {
        start(context, new Intent(context, ShopCarActivity.class));
    }

    /** The goods order confirm screen for the cart: type "1" the mall goods, "2" the foods. */
    public static void startGoodsOrder(Context context, String type) {
        start(context, screen("GOODS_ORDER").putExtra("TYPE", type));
    }

    /** A pickup code full screen: type "1" as a bar code, otherwise as a QR code. */
    public static void openCodeDetail(Context context, String type, String content) {
        start(context, new Intent(context, BigCodeActivity.class).putExtra("type", type).putExtra("content", content));
    }

    /** The detail of a food of the food counter. */
    public static void toFoodDetail(Context context, FoodBean food) {
        // Here the whole FoodBean travels under "shopid", whereas startShopDetails puts an id
        // String under the same key.
        start(context, new Intent(context, ShopFoodDetailsActivity.class).putExtra("shopid", food));
    }

    /** The cinema list to choose another cinema from; source names the screen that asks. */
    public static void toCinemaList(Activity activity, CinemaData cinema, int source, City city) {
        start(activity, screen("CINEMA_LIST").putExtra("CINEMA", cinema).putExtra("SOURCE", source)
                .putExtra("CITY", city));
    }

    /** Closes the count screens opened just before activity (the pay flow behind an order's detail). */
    public static void goBack(Activity activity, int count) {
        // indexOf gives -1 for an activity that is not registered, so nothing is finished. At
        // index 5 with count 2, the screens at 3 and 4 finish. Math.max stops the start from going
        // below 0.
        int index = AppManager.ACTIVITIES.indexOf(activity);
        for (int i = Math.max(0, index - count); i < index; i++) {
            // finish does not remove the entry from the list, so the indexes stay valid during the
            // loop.
            AppManager.ACTIVITIES.get(i).finish();
        }
    }

    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so no
        // call permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The payment screen for an order: type "1" ticket, "2" goods settlement, "3" card level. */
    public static void toPayment(Activity activity, Order order, LockSeatInfo lockSeatInfo, String type) {
        // The extra keys ORDER, LOCKSEATINFO and TYPE must match what the payment screen reads.
        start(activity, new Intent(activity, OrderPaymentActivityNew.class)
                .putExtra("ORDER", order).putExtra("LOCKSEATINFO", lockSeatInfo).putExtra("TYPE", type));
    }

    /** Recharging a card; type names the screen that asked ("CARDDETAIL"). */
    public static void toCardRecharge(Activity activity, MemberCard card, String type) {
        start(activity, new Intent(activity, CardRechargeActivity.class).putExtra("CARD", card).putExtra("TYPE", type));
    }

    /** A ticket order's result; flag "2" right after paying (back returns to the home page). */
    public static void toTicketResult(Activity activity, Order order, String flag) {
        start(activity, new Intent(activity, OrderPaySuccessActivity.class).putExtra("ORDER", order).putExtra("FLAG", flag));
    }

    /** A goods order's detail; flag "2" right after paying. */
    public static void toGoodsOrderDetail(Activity activity, Order order, String flag) {
        start(activity, new Intent(activity, ShopOrderDetailsActivity.class).putExtra("ORDER", order).putExtra("FLAG", flag));
    }
}
