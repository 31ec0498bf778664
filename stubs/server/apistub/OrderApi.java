// Stand-in for the cinema app's backend (for local runs and tests): paying, order results, refunds.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class OrderApi {
    /** The pay_type values that hand an order to a payment channel. */
    static final List<String> CHANNELS = Arrays.asList("alipay", "alipayApp", "unionPay", "weixinApp");

    private final ApiServer server;
    private final Data data;

    OrderApi(ApiServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("/ticket/ng-buy", r -> pay(r, "ticket"));
        server.route("/settlement/pay", r -> pay(r, "goods"));
        server.route("/electric-card-level/buy-order", r -> pay(r, "card_level"));
        server.route("/order/get-my-order-result", this::result);
        server.route("/order/refund", this::refund);
        server.route("/test/pay", this::confirmPayment);
    }

    /** The amount to pay: stored for card and recharge orders, computed from the items otherwise. */
    private BigDecimal amount(JsonObject order) {
        String kind = Js.s(order, "kind");
        if (kind.equals("ticket")) return ticketTotals(order)[4];
        if (kind.equals("goods")) return goodsTotal(order);
        return Js.money(Js.s(order, "amount"));
    }

    private JsonObject pay(ApiServer.Request r, String kind) {
        JsonObject user = data.requireUser(r);
        JsonObject order = data.userOrder(user, r.param("order_num"), kind);
        if (order == null) return failed("订单不存在");
        String state = Js.s(order, "state");
        if (state.equals("paid")) return failed("订单已支付，请勿重复支付");
        if (state.equals("refunded")) return failed("订单已退款");
        if (state.equals("closed")) return failed("订单已超时关闭，请重新下单");
        if (Js.b(order, "promo_used_up")) throw new ApiServer.ApiError(700, "该活动每人限购一次，您的活动资格已用完");
        BigDecimal amount = amount(order);
        String total = r.param("total_price");
        if (!total.isEmpty() && total.matches("-?[0-9]+(\\.[0-9]+)?") && new BigDecimal(total).compareTo(amount) != 0) {
            return failed("订单金额已变化，请重新下单");
        }
        JsonObject out = Js.obj("order_num", Js.s(order, "order_num"), "total_price", Js.fmt(amount));
        if (amount.signum() <= 0) {
            markPaid(order);
            out.addProperty("order_status", "1");
            out.addProperty("warning", "");
            return out;
        }
        String payType = r.param("pay_type");
        if (!CHANNELS.contains(payType)) throw new ApiServer.ApiError(400, "请选择支付方式");
        order.addProperty("pay_type", payType);
        out.addProperty("order_status", "3");
        out.addProperty("warning", "");
        addChannel(server, out, Js.s(order, "order_num"), amount, payType, kind.equals("ticket") ? "电影票" : kind.equals("goods") ? "卖品" : "会员卡");
        return out;
    }

    private static JsonObject failed(String warning) {
        return Js.obj("order_status", "2", "warning", warning);
    }

    /**
     * Adds the payment-channel blobs: the chosen channel is filled, the others are empty
     * ("[]" for alipay/alipayApp, "" for unionPay/weixinApp).
     */
    static void addChannel(ApiServer server, JsonObject out, String num, BigDecimal total, String payType, String subject) {
        String amount = Js.fmt(total);
        // The sign is only a Java hashCode of the order number plus the amount, not a signature
        // made with a merchant key as Alipay and WeChat Pay require, so their SDKs would not
        // accept it.
        String sign = "stub" + Integer.toHexString((num + amount).hashCode());
        out.add("alipay", Js.el("[]"));
        out.add("alipayApp", Js.el("[]"));
        out.addProperty("unionPay", "");
        out.addProperty("weixinApp", "");
        if (payType.equals("alipay")) {
            out.add("alipay", Js.obj("order_no", num, "subject", subject, "amount", amount, "sign", sign));
        } else if (payType.equals("alipayApp")) {
            out.addProperty("alipayApp", "order_no=" + num + "&subject=" + subject + "&amount=" + amount + "&sign=" + sign);
        } else if (payType.equals("unionPay")) {
            // The unionPay blob is the order number itself, whereas UnionPay's app payment takes a
            // transaction number issued by UnionPay's own server.
            out.addProperty("unionPay", num);
        } else if (payType.equals("weixinApp")) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // partnerid is a fixed word and prepayid is the order number, while WeChat Pay's app
            // payment expects the merchant's number and a prepay id issued by WeChat Pay's order
            // API.
            out.add("weixinApp", Js.obj("appid", Js.s(server.data.app, "wx_appid"), "partnerid", "cinema-partner",
                    "prepayid", num, "pack", "app-pay",
                    "noncestr", Integer.toHexString((num + timestamp).hashCode()), "timestamp", timestamp, "sign", sign));
        }
    }

    /** The payment channel's confirmation: marks an unpaid order paid. */
    private JsonObject confirmPayment(ApiServer.Request r) {
        String num = r.param("order_num").isEmpty() ? r.param("order_no") : r.param("order_num");
        JsonObject order = num.isEmpty() ? null : data.order(num);
        if (order == null) throw new ApiServer.ApiError(404, "订单不存在");
        String state = Js.s(order, "state");
        if (!state.equals("unpaid")) {
            throw new ApiServer.ApiError(400, state.equals("closed") ? "订单已关闭" : "订单不是待支付状态");
        }
        markPaid(order);
        return Js.obj("order_num", num, "kind", Js.s(order, "kind"), "order_status", "1", "total_price", Js.fmt(amount(order)));
    }

    private void markPaid(JsonObject order) {
        order.addProperty("state", "paid");
        order.addProperty("paid_at", data.now());
        String kind = Js.s(order, "kind");
        if (kind.equals("ticket") && Js.s(order, "serial_number_1").isEmpty()) {
            order.addProperty("serial_number_1", data.digits(4));
            order.addProperty("serial_number_2", data.digits(6));
            order.addProperty("qrcode", "TK-" + Js.s(order, "order_num") + "-" + Js.s(order, "serial_number_1")
                    + Js.s(order, "serial_number_2"));
        } else if (kind.equals("goods") && Js.s(order, "ticket_code").isEmpty()) {
            order.addProperty("ticket_code", "KX" + data.digits(8));
        } else if (kind.equals("card_level")) {
            CardApi.applyCardLevel(data, order);
        } else if (kind.equals("recharge")) {
            CardApi.applyRecharge(data, order);
        }
    }

    private JsonObject result(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject order = data.userOrder(user, r.param("order_num"));
        if (order == null) throw new ApiServer.ApiError(404, "订单不存在");
        String kind = Js.s(order, "kind");
        if (kind.equals("ticket")) return ticketResult(order, user);
        if (kind.equals("goods")) return goodsResult(order, user);
        String state = Js.s(order, "state");
        return Js.obj("order_num", Js.s(order, "order_num"), "order_status", status(state),
                "message", state.equals("paid") ? "支付成功" : state.equals("unpaid") ? "待支付" : "订单已关闭",
                "total_price", Js.fmt(amount(order)));
    }

    /** unpaid "3" (waiting for the payment), paid "1", refunded "7", closed "2". */
    private static String status(String state) {
        return state.equals("paid") ? "1" : state.equals("refunded") ? "7" : state.equals("unpaid") ? "3" : "2";
    }

    /** ticket amount, service fees, goods amount, handling fee, total. */
    private BigDecimal[] ticketTotals(JsonObject order) {
        BigDecimal tickets = BigDecimal.ZERO, service = BigDecimal.ZERO, goods = BigDecimal.ZERO;
        for (JsonObject area : Js.list(order, "seats")) {
            BigDecimal count = new BigDecimal(Js.strings(area, "seat_names").size());
            tickets = tickets.add(Js.money(Js.s(area, "price")).multiply(count));
            service = service.add(Js.money(Js.s(area, "service_fee")).multiply(count));
        }
        for (JsonObject item : Js.list(order, "goods")) {
            JsonObject g = Js.find(data.all("maipin"), "goods_id", Js.s(item, "goods_id"));
            goods = goods.add(Js.money(Js.s(g, "nonmember_price")).multiply(new BigDecimal(Js.i(item, "num", 1))));
        }
        BigDecimal fee = Js.money(Js.s(order, "handle_fee"));
        BigDecimal total = tickets.add(service).add(goods).add(fee).subtract(Js.money(Js.s(order, "coupon_subsidy")));
        return new BigDecimal[]{tickets, service, goods, fee, total.max(BigDecimal.ZERO)};
    }

    private JsonObject ticketResult(JsonObject order, JsonObject user) {
        String state = Js.s(order, "state");
        JsonObject show = data.show(Js.s(order, "show_id"));
        JsonObject movie = data.movie(Js.s(show, "movie_id"));
        JsonObject cinema = Js.find(data.all("cinemas"), "id", Js.s(show, "cinema_id"));
        BigDecimal[] t = ticketTotals(order);
        JsonArray seats = new JsonArray();
        List<String> seatNames = new ArrayList<String>();
        for (JsonObject area : Js.list(order, "seats")) {
            List<String> names = Js.strings(area, "seat_names");
            seatNames.addAll(names);
            seats.add(Js.obj("seat_name", Js.s(area, "area"), "seat_count", String.valueOf(names.size()),
                    "seat_price", Js.fmt(Js.money(Js.s(area, "price"))),
                    "area_total_service_fee", Js.fmt(Js.money(Js.s(area, "service_fee")).multiply(new BigDecimal(names.size())))));
        }
        JsonArray goods = new JsonArray();
        int goodsNum = 0;
        for (JsonObject item : Js.list(order, "goods")) {
            JsonObject g = Js.find(data.all("maipin"), "goods_id", Js.s(item, "goods_id"));
            int num = Js.i(item, "num", 1);
            goodsNum += num;
            goods.add(Js.obj("goods_id", Js.s(g, "goods_id"), "goods_content", Js.s(g, "goods_name"),
                    "price", Js.fmt(Js.money(Js.s(g, "nonmember_price"))), "goods_pic_url", server.img(Js.s(g, "pic")),
                    "good_num", String.valueOf(num), "goods_alias", Js.s(g, "goods_alias")));
        }
        boolean refundable = Js.b(order, "refundable");
        boolean paid = state.equals("paid");
        String message = state.equals("refunded") ? "退票成功，票款将在1-7个工作日内原路退回"
                : state.equals("unpaid") ? "订单支付确认中，请稍后刷新"
                : state.equals("closed") ? "订单已超时关闭" : refundable ? Js.s(data.app, "refund_note") : "本场次不支持退票";
        String msg = state.equals("paid") ? "购票成功" : state.equals("refunded") ? "退票成功"
                : state.equals("unpaid") ? "出票中" : "购票失败";
        int day = Js.i(show, "day", 0);
        String start = Js.s(show, "start_time");
        JsonObject share = Js.obj("title", "我在" + Js.s(cinema, "name") + "看《" + Js.s(movie, "name") + "》",
                "contents", Js.s(movie, "desc"), "url", Js.s(Js.o(data.app, "share"), "url"),
                "image", Js.s(movie, "poster"));
        return Js.obj("order_num", Js.s(order, "order_num"), "order_type", "1", "order_status", status(state),
                "msg", msg, "message", message, "warning", state.equals("closed") ? "订单已超时关闭，如已扣款将原路退回" : "",
                "mobile", HomeApi.or(order, "mobile", Js.s(user, "phone")),
                "movie_name", Js.s(movie, "name"), "movie_img_url", server.img(Js.s(movie, "poster")),
                "cinema_name", Js.s(cinema, "name"), "hall_name", Js.s(show, "hall_name"),
                "start_date", data.date(start.compareTo("06:00") < 0 ? day + 1 : day), "start_time", start,
                "media", HomeApi.or(show, "media", "2D"), "language", HomeApi.or(show, "language", "国语"),
                "seat_info", String.join(",", seatNames), "seats", seats,
                "ticket_amount", Js.fmt(t[0]), "total_service_fee", Js.fmt(t[1]), "goods_amount", Js.fmt(t[2]),
                "total_fee", Js.fmt(t[3]), "coupon_total_subsidy", Js.fmt(Js.money(Js.s(order, "coupon_subsidy"))),
                "total_price", Js.fmt(t[4]),
                "total_goods_num", String.valueOf(goodsNum), "cinema_goods_name", Js.s(data.app, "cinema_goods_name"),
                "goods_data", goods,
                "show_serial_number", paid ? "1" : "0",
                "serial_number_1", paid ? Js.s(order, "serial_number_1") : "",
                "serial_number_2", paid ? Js.s(order, "serial_number_2") : "",
                "qrcode", paid ? Js.s(order, "qrcode") : "",
                "refund_settings", Js.obj("refund", refundable ? "1" : "0", "order_can_refund", paid && refundable ? "1" : "0",
                        "dialog_message", Js.s(data.app, "refund_dialog"), "refund_message", message),
                "share", server.share(share));
    }

    /** A goods-order line: mall goods (goods_id) or foods (food_id). */
    private JsonObject goodsItem(JsonObject item) {
        return item.has("food_id") ? Js.find(data.all("foods"), "id", Js.s(item, "food_id"))
                : Js.find(data.all("goods"), "id", Js.s(item, "goods_id"));
    }

    private BigDecimal goodsTotal(JsonObject order) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : Js.list(order, "items")) {
            total = total.add(Js.money(Js.s(goodsItem(item), "price")).multiply(new BigDecimal(Js.i(item, "num", 1))));
        }
        return total;
    }

    private JsonObject goodsResult(JsonObject order, JsonObject user) {
        String state = Js.s(order, "state");
        boolean coded = state.equals("paid") || state.equals("refunded");
        String code = coded ? Js.s(order, "ticket_code") : "";
        JsonArray lines = new JsonArray();
        Set<String> codes = new LinkedHashSet<String>();
        int count = 0;
        for (JsonObject item : Js.list(order, "items")) {
            JsonObject g = goodsItem(item);
            int num = Js.i(item, "num", 1);
            count += num;
            String lineCode = coded ? HomeApi.or(item, "code", code) : "";
            if (!lineCode.isEmpty()) codes.add(lineCode);
            lines.add(Js.obj("goods_id", Js.s(g, "id"), "name", Js.s(g, "name"), "price", Js.fmt(Js.money(Js.s(g, "price"))),
                    "num", String.valueOf(num), "code", lineCode, "pic", server.img(Js.s(g, "pic"))));
        }
        boolean pickup = "0".equals(Js.s(order, "is_delivery"));
        String deliveryCode = state.equals("unpaid") ? "1" : state.equals("paid") ? (pickup ? "2" : "3")
                : state.equals("refunded") ? "5" : "6";
        String[] descs = {"", "待支付", "待取货", "待配送", "已完成", "已退款", "已关闭"};
        boolean refundable = Js.b(order, "refundable");
        String message = state.equals("refunded") ? "退货成功，款项将原路退回"
                : state.equals("paid") && refundable ? Js.s(data.app, "goods_refund_note") : "";
        String clock = Js.s(order, "delivery_clock");
        JsonObject cinema = Js.find(data.all("cinemas"), "id", Js.s(order, "cinema_id"));
        return Js.obj("order_num", Js.s(order, "order_num"), "order_type", "2", "order_status", status(state),
                "total_amount", Js.fmt(goodsTotal(order)), "create_time", data.time(order.get("created_at").getAsLong()),
                "ticket_code", code, "is_delivery", pickup ? "0" : "1",
                "delivery_time", clock.isEmpty() ? "" : data.date(Js.i(order, "delivery_day", 0)) + " " + clock,
                "delivery_location", Js.s(order, "delivery_location"),
                "mobile", HomeApi.or(order, "mobile", Js.s(user, "phone")),
                "separate_message", codes.size() > 1 ? "您的商品需分开取货，请分别凭取货码领取" : "",
                "delivery_status_code", deliveryCode, "delivery_status_desc", descs[Integer.parseInt(deliveryCode)],
                "message", message, "cinema_name", Js.s(cinema, "name"), "total_goods_num", String.valueOf(count),
                "goods_detail", lines,
                "refund_settings", Js.obj("refund", refundable ? "1" : "0",
                        "order_can_refund", state.equals("paid") && refundable ? "1" : "0",
                        "dialog_message", Js.s(data.app, "goods_refund_dialog"), "refund_message", message));
    }

    private JsonObject refund(ApiServer.Request r) {
        JsonObject user = data.requireUser(r);
        JsonObject order = data.userOrder(user, r.param("order_num"), "ticket", "goods");
        if (order == null) throw new ApiServer.ApiError(404, "订单不存在");
        String state = Js.s(order, "state");
        boolean ticket = Js.s(order, "kind").equals("ticket");
        if (state.equals("refunded")) throw new ApiServer.ApiError(400, "订单已退款，请勿重复申请");
        if (!state.equals("paid")) throw new ApiServer.ApiError(400, "订单未支付，不能退款");
        if (!Js.b(order, "refundable")) throw new ApiServer.ApiError(400, ticket ? "该订单不支持退票" : "该订单不支持退货");
        order.addProperty("state", "refunded");
        order.addProperty("refunded_at", data.now());
        return Js.obj("order_num", Js.s(order, "order_num"), "order_status", "7",
                "message", ticket ? "退票成功" : "退货成功", "refund_amount", Js.fmt(amount(order)));
    }
}
