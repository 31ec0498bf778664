/*
 * Wraps each server call in a static method that builds its form fields and passes them, with the
 * listener, to HttpClient.post; the listener later receives the URL and the parsed answer. params
 * supplies the shared part: a token from the app's stored login, then the call's own name/value
 * pairs, with null values sent as empty strings. Each method appends its path to one of four base
 * addresses. No method returns a value or waits for the answer.
 */
package net;

import com.jalladex.custom.application.LYAppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The cinema server's calls. Each posts its arguments, plus the stored user token, and hands the
 * answer to the listener with the URL below.
 */
public class CinemaApi {
    /**
     * Base for the app start, user, play, advert and cinema detail calls; the paths added after it
     * have no leading slash, so this value must end in one.
     */
    private static final String API = "http://api.example/";
    /**
     * Base for the card-level info, order and order-status calls.
     */
    private static final String CARD = "http://api.moviecard.example/";
    /**
     * Base for card transactions, recharge and the three pay calls.
     */
    private static final String GROUP = "http://group.cinema.example/";
    /**
     * Base for the order, goods and food calls.
     */
    private static final String CINEMA = "http://api.cinema.example/";

    /**
     * Takes alternating names and values: with ("cinema_id", "7", "page", "2") the map holds
     * token, cinema_id and page. A trailing name with no value is dropped, because the loop needs
     * i + 1 < length.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        LYAppContext app = LYAppContext.getInstance();
        // Token is sent as an empty string when the app instance, its appInfo or the token is
        // null, so the field is always present.
        String token = app == null || app.appInfo == null ? null : app.appInfo.getToken();
        map.put("token", token == null ? "" : token);
        // Pairs are put after the token, so a pair named token replaces it, and a later duplicate
        // name replaces an earlier one.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    /**
     * Like every call here, this only queues the request; the listener runs when Volley delivers
     * the answer on the main thread.
     */
    public static void initApp(String version, String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(API + "app/init", params("version", version, "cinema_id", cinemaId), listener);
    }

    /**
     * The token argument goes in as a pair, so it overrides the stored token in the posted form.
     */
    public static void fetchUserInfo(String token, HttpClient.ResponseListener listener) {
        HttpClient.post(API + "user/user-info", params("token", token), listener);
    }

    public static void getPlayInfo(String cinemaId, String version, HttpClient.ResponseListener listener) {
        HttpClient.post(API + "cinema/play-info", params("cinema_id", cinemaId, "version", version), listener);
    }

    public static void getAdverts(String cinemaId, int position, HttpClient.ResponseListener listener) {
        // position is turned into text because every form value is a string.
        HttpClient.post(API + "advert/list", params("cinema_id", cinemaId, "position", String.valueOf(position)), listener);
    }

    public static void getCinemaDetail(String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(API + "cinema/detail", params("cinema_id", cinemaId), listener);
    }

    public static void getCardDetail(String outLevelId, HttpClient.ResponseListener listener) {
        HttpClient.post(CARD + "electric-card-level/info", params("out_level_id", outLevelId), listener);
    }

    public static void createCardOrder(String cardStatus, String outLevelId, String price, HttpClient.ResponseListener listener) {
        HttpClient.post(CARD + "electric-card-level/create-order",
                params("card_status", cardStatus, "out_level_id", outLevelId, "price", price), listener);
    }

    public static void queryOrderStatus(String orderNum, HttpClient.ResponseListener listener) {
        HttpClient.post(CARD + "electric-card-level/get-order-status", params("order_num", orderNum), listener);
    }

    public static void getCardTransactions(String cardNum, String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "order/get-transaction", params("card_num", cardNum, "cinema_id", cinemaId), listener);
    }

    public static void rechargeCard(String cardNum, String amount, String payType, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "card/recharge", params("card_num", cardNum, "amount", amount, "pay_type", payType), listener);
    }

    public static void queryRechargeOrder(String cardNum, String orderNo, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "card/recharge-result", params("card_num", cardNum, "order_no", orderNo), listener);
    }

    /**
     * The three pay calls send the same three fields and differ only in their path.
     */
    public static void payTicketOrder(String orderNum, String payType, String totalPrice, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "ticket/ng-buy", params("order_num", orderNum, "pay_type", payType, "total_price", totalPrice), listener);
    }

    public static void paySettlementOrder(String orderNum, String payType, String totalPrice, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "settlement/pay", params("order_num", orderNum, "pay_type", payType, "total_price", totalPrice), listener);
    }

    public static void payCardLevelOrder(String orderNum, String payType, String totalPrice, HttpClient.ResponseListener listener) {
        HttpClient.post(GROUP + "electric-card-level/buy-order",
                params("order_num", orderNum, "pay_type", payType, "total_price", totalPrice), listener);
    }

    public static void getOrderDetail(String orderNum, String kind, String orderType, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "order/get-my-order-result",
                params("order_num", orderNum, "kind", kind, "order_type", orderType), listener);
    }

    public static void refundOrder(String orderNum, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "order/refund", params("order_num", orderNum), listener);
    }

    /** The goods offered with a ticket order (MaipinInfos), by page. */
    public static void getGoodsList(String cinemaId, String page, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "goods/maipin-list", params("cinema_id", cinemaId, "page", page), listener);
    }

    /** The mall goods of one category, by page. */
    public static void getGoodsList(String cinemaId, String goodsTypeId, int page, HttpClient.ResponseListener listener) {
        // Same base as the paged goods call above but a different path, with page taken as an int
        // here instead of a String.
        HttpClient.post(CINEMA + "goods/list",
                params("cinema_id", cinemaId, "goods_type_id", goodsTypeId, "page", String.valueOf(page)), listener);
    }

    public static void getShopGoods(String cinemaId, int page, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "goods/shop-list", params("cinema_id", cinemaId, "page", String.valueOf(page)), listener);
    }

    public static void getGoodsDetails(String goodsId, String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "goods/detail", params("goods_id", goodsId, "cinema_id", cinemaId), listener);
    }

    public static void getFoodList(String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "food/list", params("cinema_id", cinemaId), listener);
    }

    public static void requestFoodDetail(String foodId, String cinemaId, HttpClient.ResponseListener listener) {
        HttpClient.post(CINEMA + "food/detail", params("food_id", foodId, "cinema_id", cinemaId), listener);
    }
}
