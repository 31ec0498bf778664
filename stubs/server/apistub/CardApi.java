// Stand-in for the cinema app's backend (for local runs and tests): member cards, online card levels, recharges.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CardApi {
    private final ApiServer server;
    private final Data data;

    CardApi(ApiServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("/electric-card-level/info", this::levelInfo);
        server.route("/electric-card-level/create-order", this::createOrder);
        server.route("/electric-card-level/get-order-status", this::orderStatus);
        server.route("/order/get-transaction", this::transactions);
        server.route("/card/recharge", this::recharge);
        server.route("/card/recharge-result", this::rechargeResult);
    }

    /** A member card as the app's MemberCard reads it. */
    static JsonObject memberCard(Data data, JsonObject card) {
        JsonObject cinema = Js.find(data.all("cinemas"), "id", Js.s(card, "cinema_id"));
        return Js.obj("id", Js.s(card, "id"), "card_num", Js.s(card, "card_num"), "cinema_id", Js.s(card, "cinema_id"),
                "cinema_name", Js.s(cinema, "name"), "type", Js.s(card, "type"), "type_id", Js.s(card, "type_id"),
                "type_desc", Js.s(card, "type_desc"), "level", Js.s(card, "level"), "card_color", Js.s(card, "card_color"),
                "balance", Js.s(card, "balance"), "lowest_recharge", Js.s(card, "lowest_recharge"),
                "can_recharge", Js.s(card, "can_recharge"), "integral", Js.s(card, "integral"),
                "valid_time", Js.s(card, "valid_time"), "card_status", Js.s(card, "card_status"),
                "card_status_desc", Js.s(card, "card_status_desc"), "default_card", Js.s(card, "default_card"),
                "card_platform_cinema_num", Js.s(card, "card_platform_cinema_num"), "show_can_use", "1",
                "out_level_id", Js.s(card, "out_level_id"));
    }

    private JsonObject level(String id) {
        JsonObject level = Js.find(data.all("card_levels"), "out_level_id", id);
        if (level == null) throw new ApiServer.ApiError(404, "会员卡不存在或已下架");
        return level;
    }

    /** The user's online card of that level, or null. */
    static JsonObject heldCard(JsonObject user, String levelId) {
        if (user == null) return null;
        for (JsonObject card : Js.list(user, "cards")) {
            if ("2".equals(Js.s(card, "type")) && levelId.equals(Js.s(card, "out_level_id"))) return card;
        }
        return null;
    }

    private JsonObject levelInfo(ApiServer.Request r) {
        JsonObject level = level(r.param("out_level_id"));
        JsonObject held = heldCard(data.user(r.param("token")), Js.s(level, "out_level_id"));
        JsonArray privileges = new JsonArray();
        for (JsonObject p : Js.list(level, "privilege")) {
            privileges.add(Js.obj("id", Js.s(p, "id"), "name", Js.s(p, "name"), "desc", Js.s(p, "desc")));
        }
        JsonObject out = Js.obj("out_level_id", Js.s(level, "out_level_id"), "out_level_name", Js.s(level, "out_level_name"),
                "out_level_type", Js.s(level, "out_level_type"),
                "out_card_level_type_id", Js.s(level, "out_card_level_type_id"), "color", Js.s(level, "color"),
                "status", held != null ? "2" : "1", "msg", held != null ? "立即续费" : "立即开通",
                "price", Js.s(level, "price"), "renew_price", Js.s(level, "renew_price"), "month", Js.s(level, "month"),
                "notice", Js.s(level, held != null ? "renew_notice" : "open_notice"),
                "notice_item", Js.s(level, "notice_item"), "url", Js.s(level, "url"),
                "desc", Js.arr(Js.strings(level, "desc")), "privilege", privileges,
                "card_num", Js.s(held, "card_num"), "valid_time", Js.s(held, "valid_time"));
        out.add("cinema_all", cinemaAll(level));
        return out;
    }

    /** The level's cinemas grouped by city (ElectronicCinema: id = city id). */
    private JsonArray cinemaAll(JsonObject level) {
        List<String> ids = Js.strings(level, "cinema_ids");
        JsonArray out = new JsonArray();
        for (JsonObject city : data.all("cities")) {
            JsonArray cinemas = new JsonArray();
            for (JsonObject c : data.all("cinemas")) {
                if (ids.contains(Js.s(c, "id")) && Js.s(c, "city_id").equals(Js.s(city, "id"))) {
                    cinemas.add(Js.obj("id", Js.s(c, "id"), "name", Js.s(c, "name"), "address", Js.s(c, "address"),
                            "lat", Js.s(c, "lat"), "lng", Js.s(c, "lng"), "city_name", Js.s(city, "name"),
                            "region_area", Js.s(city, "id")));
                }
            }
            if (cinemas.size() > 0) {
                out.add(Js.obj("id", Js.s(city, "id"), "name", Js.s(city, "name"), "city_name", Js.s(city, "name"),
                        "cinema", cinemas));
            }
        }
        return out;
    }

    private JsonObject createOrder(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject level = level(r.param("out_level_id"));
        String status = r.param("card_status");
        JsonObject held = heldCard(user, Js.s(level, "out_level_id"));
        if (!status.equals("1") && !status.equals("2")) throw new ApiServer.ApiError(400, "开卡类型错误");
        if (status.equals("1") && held != null) throw new ApiServer.ApiError(400, "您已开通该会员卡，请选择续卡");
        if (status.equals("2") && held == null) throw new ApiServer.ApiError(400, "您还没有开通该会员卡");
        String price = Js.s(level, status.equals("1") ? "price" : "renew_price");
        if (!r.param("price").isEmpty() && Js.money(r.param("price")).compareTo(Js.money(price)) != 0) {
            throw new ApiServer.ApiError(400, "会员卡价格已变化，请刷新后重试");
        }
        int lock = Js.i(data.app, "card_order_lock_seconds", 900);
        JsonObject order = data.newOrder("CL", "card_level", user);
        order.addProperty("out_level_id", Js.s(level, "out_level_id"));
        order.addProperty("card_status", status);
        order.addProperty("amount", Js.fmt(Js.money(price)));
        order.addProperty("lock_seconds", lock);
        return Js.obj("order_num", Js.s(order, "order_num"), "order_time", String.valueOf(lock),
                "total_price", Js.s(order, "amount"));
    }

    private JsonObject orderStatus(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject order = data.userOrder(user, r.param("order_num"), "card_level");
        if (order == null) throw new ApiServer.ApiError(404, "订单不存在");
        JsonObject level = level(Js.s(order, "out_level_id"));
        JsonObject held = heldCard(user, Js.s(level, "out_level_id"));
        String state = Js.s(order, "state");
        String status, words;
        if (state.equals("paid")) {
            status = "1";
            words = ("2".equals(Js.s(order, "card_status")) ? "续卡成功" : "会员卡开通成功") + "，有效期至"
                    + Js.s(held, "valid_time").split(" ")[0];
        } else if (state.equals("unpaid")) {
            status = "3";
            words = "支付结果确认中，请稍后刷新";
        } else {
            status = "2";
            words = "订单已关闭，开卡失败";
        }
        JsonObject info = Js.obj("card_status", held != null ? "2" : "1", "card_msg", held != null ? "立即续费" : "立即开通",
                "notice", Js.s(level, held != null ? "renew_notice" : "open_notice"), "month", Js.s(level, "month"),
                "renew_card_price", Js.s(level, "renew_price"));
        return Js.obj("order_num", Js.s(order, "order_num"), "status", status, "mark_words", words, "card_info", info);
    }

    /** Paid card-level order: renews the user's card of that level, or gives the user a new online card. */
    static void applyCardLevel(Data data, JsonObject order) {
        JsonObject user = data.userById(Js.s(order, "user_id"));
        JsonObject level = Js.find(data.all("card_levels"), "out_level_id", Js.s(order, "out_level_id"));
        int months = Math.max(1, Js.i(level, "month", 12));
        JsonObject card = heldCard(user, Js.s(level, "out_level_id"));
        LocalDate from = data.today();
        if (card == null) {
            card = Js.obj("id", "mc" + data.digits(6), "card_num", "99" + data.digits(14),
                    "cinema_id", Js.strings(level, "cinema_ids").isEmpty() ? "" : Js.strings(level, "cinema_ids").get(0),
                    "type", "2", "type_id", Js.s(level, "out_card_level_type_id"), "out_level_id", Js.s(level, "out_level_id"),
                    "type_desc", Js.s(level, "out_level_name") + "·" + Js.s(level, "out_level_type"),
                    "level", Js.s(level, "out_level_name"), "card_color", Js.s(level, "color"), "balance", "0.00",
                    "lowest_recharge", "0", "can_recharge", "0", "integral", "0", "card_status", "1",
                    "card_status_desc", "正常", "default_card", "0", "card_platform_cinema_num", "", "history", new JsonArray());
            user.getAsJsonArray("cards").add(card);
        } else {
            try {
                LocalDate valid = LocalDate.parse(Js.s(card, "valid_time").split(" ")[0]);
                if (valid.isAfter(from)) from = valid;
            } catch (RuntimeException e) {
                // an unreadable date renews from today
            }
        }
        card.addProperty("valid_time", from.plusMonths(months).format(Data.DATE) + " 23:59:59");
        card.addProperty("card_status", "1");
        card.addProperty("card_status_desc", "正常");
        order.addProperty("card_num", Js.s(card, "card_num"));
    }

    private JsonObject transactions(ApiServer.Request r) {
        JsonObject card = data.card(data.requireUser(r), r.param("card_num"));
        List<JsonObject> history = new ArrayList<JsonObject>(Js.list(card, "history"));
        Collections.sort(history, (a, b) -> Js.s(b, "time").compareTo(Js.s(a, "time")));
        Map<String, JsonArray> years = new LinkedHashMap<String, JsonArray>();
        for (JsonObject t : history) {
            String time = Js.s(t, "time");
            String year = time.length() >= 4 ? time.substring(0, 4) : "";
            if (!years.containsKey(year)) years.put(year, new JsonArray());
            years.get(year).add(Js.obj("type", Js.s(t, "type"), "time", time, "status", Js.s(t, "status"),
                    "sum", Js.s(t, "sum")));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : years.entrySet()) out.add(Js.obj("year", e.getKey(), "tran", e.getValue()));
        return Js.obj("card_num", Js.s(card, "card_num"), "balance", Js.s(card, "balance"), "transaction", out);
    }

    private JsonObject recharge(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject card = data.card(user, r.param("card_num"));
        if (!"1".equals(Js.s(card, "can_recharge"))) throw new ApiServer.ApiError(400, "该会员卡不支持充值");
        if (!"1".equals(Js.s(card, "card_status"))) throw new ApiServer.ApiError(400, "会员卡状态异常，暂不能充值");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("amount"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(400, "请输入正确的充值金额");
        }
        if (amount.signum() <= 0) throw new ApiServer.ApiError(400, "请输入正确的充值金额");
        BigDecimal lowest = Js.money(Js.s(card, "lowest_recharge"));
        if (amount.compareTo(lowest) < 0) {
            throw new ApiServer.ApiError(400, "充值金额不能低于" + lowest.stripTrailingZeros().toPlainString() + "元");
        }
        String payType = r.param("pay_type");
        if (!OrderApi.CHANNELS.contains(payType)) throw new ApiServer.ApiError(400, "请选择支付方式");
        JsonObject order = data.newOrder("RC", "recharge", user);
        order.addProperty("card_num", Js.s(card, "card_num"));
        order.addProperty("amount", Js.fmt(amount));
        order.addProperty("pay_type", payType);
        JsonObject out = Js.obj("order_no", Js.s(order, "order_num"), "amount", Js.s(order, "amount"));
        OrderApi.addChannel(server, out, Js.s(order, "order_num"), amount, payType, "会员卡充值");
        return out;
    }

    private JsonObject rechargeResult(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject order = data.userOrder(user, r.param("order_no"), "recharge");
        String cardNum = r.param("card_num");
        if (order == null || (!cardNum.isEmpty() && !cardNum.equals(Js.s(order, "card_num")))) {
            throw new ApiServer.ApiError(404, "充值订单不存在");
        }
        JsonObject card = data.card(user, Js.s(order, "card_num"));
        String state = Js.s(order, "state");
        String status = state.equals("paid") ? "1" : state.equals("unpaid") ? "3" : "2";
        String message = status.equals("1") ? "充值成功" : status.equals("3") ? "充值处理中，请稍后刷新" : "充值失败，订单已关闭";
        return Js.obj("order_no", Js.s(order, "order_num"), "card_num", Js.s(card, "card_num"), "order_status", status,
                "message", message, "amount", Js.s(order, "amount"), "balance", Js.s(card, "balance"));
    }

    /** Paid recharge: adds the amount to the card balance and history. */
    static void applyRecharge(Data data, JsonObject order) {
        JsonObject user = data.userById(Js.s(order, "user_id"));
        JsonObject card = Js.find(Js.list(user, "cards"), "card_num", Js.s(order, "card_num"));
        if (card == null) return;
        BigDecimal balance = Js.money(Js.s(card, "balance")).add(Js.money(Js.s(order, "amount")));
        card.addProperty("balance", Js.fmt(balance));
        if (!card.has("history")) card.add("history", new JsonArray());
        card.getAsJsonArray("history").add(Js.obj("type", "充值", "time", data.now(), "status", "成功",
                "sum", Js.s(order, "amount")));
    }
}
