// Stand-in for the cinema app's backend (for local runs and tests): ticket add-on goods, goods mall, food counter.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the shop endpoints from in-memory catalogue data: register maps six paths to handlers
 * that keep only items data.soldAt allows for the cinema_id parameter, cut them into 1-based pages
 * and reshape each item into response objects, with image names turned into URLs by server.img.
 * Page sizes come from the app config and are raised to at least 1, so pages() never divides by
 * zero; a page past the end gives an empty list. Type lists leave out types with no sold items.
 * Detail answers JSON null for an item the cinema does not sell and a 404 error for an unknown id.
 */
class ShopApi {
    private final ApiServer server;
    private final Data data;

    ShopApi(ApiServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("/goods/maipin-list", this::maipinList);
        server.route("/goods/shop-list", this::shopList);
        server.route("/goods/list", this::goodsList);
        server.route("/goods/detail", r -> detail(r, "goods", "goods_types", r.param("goods_id")));
        server.route("/food/detail", r -> detail(r, "foods", "food_types", r.param("food_id")));
        server.route("/food/list", this::foodList);
    }

    /** The catalogue items sold at the cinema (an unknown cinema is an error). */
    private List<JsonObject> soldAt(String catalogue, ApiServer.Request r) {
        String cinemaId = Js.s(data.cinema(r.param("cinema_id")), "id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : data.all(catalogue)) {
            if (data.soldAt(item, cinemaId)) out.add(item);
        }
        return out;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.min(items.size(), (page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private JsonObject maipinList(ApiServer.Request r) {
        List<JsonObject> items = soldAt("maipin", r);
        int size = Math.max(1, Js.i(data.app, "maipin_page_size", 3));
        JsonArray goods = new JsonArray();
        for (JsonObject g : page(items, r.page(), size)) {
            goods.add(Js.obj("goods_id", Js.s(g, "goods_id"), "goods_name", Js.s(g, "goods_name"),
                    "goods_type", Js.s(g, "goods_type"), "price", Js.s(g, "nonmember_price"),
                    "original_price", Js.s(g, "original_price"), "goods_pic_url", server.img(Js.s(g, "pic")),
                    "goods_alias", Js.s(g, "goods_alias"), "over_inventory_sell_flag", Js.s(g, "over_inventory_sell_flag"),
                    "goods_inventory", Js.s(g, "goods_inventory"), "member_price", Js.s(g, "member_price"),
                    "nonmember_price", Js.s(g, "nonmember_price")));
        }
        return Js.obj("total_page_num", String.valueOf(pages(items.size(), size)), "page", String.valueOf(r.page()),
                "cinema_goods_name", Js.s(data.app, "cinema_goods_name"), "goods_data", goods);
    }

    /** A mall goods item or food as the app's FoodBean reads it. */
    private JsonObject foodBean(JsonObject item, String typesKey) {
        JsonObject type = Js.find(data.all(typesKey), "id", Js.s(item, "type_id"));
        JsonArray pics = new JsonArray();
        for (String name : Js.strings(item, "detail_pics")) pics.add(server.img(name));
        return Js.obj("id", Js.s(item, "id"), "cinema_goods_type_id", Js.s(item, "type_id"),
                "pic", server.img(Js.s(item, "pic")), "name", Js.s(item, "name"), "intro", Js.s(item, "intro"),
                "price", Js.s(item, "price"), "type_name", Js.s(type, "name"), "is_hot_goods", Js.b(item, "hot") ? "1" : "0",
                "detail_pic", pics, "inventory", Js.i(item, "inventory", 0),
                "over_inventory_sell_flag", Js.i(item, "over_inventory_sell_flag", 0));
    }

    private JsonObject typeBean(JsonObject type) {
        return Js.obj("id", Js.s(type, "id"), "name", Js.s(type, "name"), "icon", server.img(Js.s(type, "icon")), "num", 0);
    }

    private JsonObject goodsPage(List<JsonObject> items, int page) {
        int size = Math.max(1, Js.i(data.app, "shop_page_size", 4));
        JsonArray good = new JsonArray();
        for (JsonObject item : page(items, page, size)) good.add(foodBean(item, "goods_types"));
        return Js.obj("good", good, "count", items.size(), "page", page, "total_page", pages(items.size(), size));
    }

    private JsonObject shopList(ApiServer.Request r) {
        List<JsonObject> items = soldAt("goods", r);
        JsonArray types = new JsonArray();
        for (JsonObject type : data.all("goods_types")) {
            if (Js.find(items, "type_id", Js.s(type, "id")) != null) types.add(typeBean(type));
        }
        return Js.obj("list", goodsPage(items, r.page()), "type", types);
    }

    private JsonObject goodsList(ApiServer.Request r) {
        List<JsonObject> items = soldAt("goods", r);
        String typeId = r.param("goods_type_id");
        if (Js.find(data.all("goods_types"), "id", typeId) == null) {
            throw new ApiServer.ApiError(404, typeId.isEmpty() ? "请选择商品分类" : "商品分类不存在");
        }
        List<JsonObject> ofType = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (Js.s(item, "type_id").equals(typeId)) ofType.add(item);
        }
        return Js.obj("list", goodsPage(ofType, r.page()));
    }

    /** An item the cinema does not sell (taken off its shelf) is an empty answer. */
    private JsonElement detail(ApiServer.Request r, String catalogue, String typesKey, String id) {
        JsonObject item = Js.find(data.all(catalogue), "id", id);
        String cinemaId = r.param("cinema_id");
        if (!cinemaId.isEmpty()) data.cinema(cinemaId);
        if (item == null) throw new ApiServer.ApiError(404, "商品不存在");
        return data.soldAt(item, cinemaId) ? foodBean(item, typesKey) : JsonNull.INSTANCE;
    }

    private JsonObject foodList(ApiServer.Request r) {
        List<JsonObject> items = soldAt("foods", r);
        JsonArray types = new JsonArray();
        JsonArray hot = new JsonArray();
        JsonObject byType = new JsonObject();
        for (JsonObject type : data.all("food_types")) {
            JsonArray foods = new JsonArray();
            for (JsonObject item : items) {
                if (Js.s(item, "type_id").equals(Js.s(type, "id"))) foods.add(foodBean(item, "food_types"));
            }
            if (foods.size() == 0) continue;
            types.add(typeBean(type));
            byType.add(Js.s(type, "id"), foods);
        }
        for (JsonObject item : items) {
            if (Js.b(item, "hot")) hot.add(foodBean(item, "food_types"));
        }
        return Js.obj("type", types, "hot_list", hot, "list", byType);
    }
}
