// Stand-in for the cinema app's backend (for local runs and tests): the data file plus what requests change.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The loaded data file. Users, cards and orders are kept as mutable JSON objects; orders made at
 * run time are added to the same list. Callers hold the ApiServer lock while they use it.
 */
final class Data {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject root;
    final JsonObject app;
    final List<JsonObject> orders;
    private final long startedAt = System.currentTimeMillis();
    private final Random random = new Random();
    private int sequence = 1000;

    Data(Path file) throws IOException {
        Reader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8);
        try {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        app = Js.o(root, "app") != null ? Js.o(root, "app") : new JsonObject();
        orders = Js.list(root, "orders");
        for (JsonObject order : orders) {
            long ago = Js.i(order, "created_minutes_ago", 0) * 60000L;
            order.addProperty("created_at", startedAt - ago);
        }
        for (JsonObject user : Js.list(root, "users")) {
            if (!user.has("cards")) user.add("cards", new JsonArray());
        }
    }

    List<JsonObject> all(String key) {
        return Js.list(root, key);
    }

    LocalDate today() {
        return LocalDate.now();
    }

    String now() {
        return LocalDateTime.now().format(TIME);
    }

    String time(long millis) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), java.time.ZoneId.systemDefault()).format(TIME);
    }

    String date(int dayOffset) {
        return today().plusDays(dayOffset).format(DATE);
    }

    JsonObject cinema(String id) {
        JsonObject c = Js.find(all("cinemas"), "id", id);
        if (c == null) throw new ApiServer.ApiError(404, id.isEmpty() ? "请选择影院" : "影院不存在");
        return c;
    }

    JsonObject city(String id) {
        return Js.find(all("cities"), "id", id);
    }

    JsonObject movie(String id) {
        return Js.find(all("movies"), "id", id);
    }

    JsonObject show(String id) {
        return Js.find(all("shows"), "show_id", id);
    }

    JsonObject user(String token) {
        if (token == null || token.isEmpty()) return null;
        return Js.find(all("users"), "token", token);
    }

    JsonObject userById(String id) {
        return Js.find(all("users"), "id", id);
    }

    /** The logged-in user, or the 205 "login expired" error. */
    JsonObject requireUser(ApiServer.Request r) {
        JsonObject u = user(r.param("token"));
        if (u == null) throw new ApiServer.ApiError(205, "登录已过期，请重新登录");
        return u;
    }

    JsonObject card(JsonObject user, String cardNum) {
        JsonObject card = Js.find(Js.list(user, "cards"), "card_num", cardNum);
        if (card == null) throw new ApiServer.ApiError(404, "会员卡不存在");
        return card;
    }

    /** The order with this number, closing it first when its payment time has run out. */
    JsonObject order(String num) {
        JsonObject o = Js.find(orders, "order_num", num);
        if (o != null && "unpaid".equals(Js.s(o, "state"))) {
            long lock = Js.i(o, "lock_seconds", 0) * 1000L;
            if (lock > 0 && System.currentTimeMillis() > o.get("created_at").getAsLong() + lock) {
                o.addProperty("state", "closed");
            }
        }
        return o;
    }

    /** The order when it belongs to the user (and, if kinds are given, is one of them). */
    JsonObject userOrder(JsonObject user, String num, String... kinds) {
        JsonObject o = num.isEmpty() ? null : order(num);
        if (o == null || !Js.s(o, "user_id").equals(Js.s(user, "id"))) return null;
        if (kinds.length == 0) return o;
        for (String k : kinds) {
            if (k.equals(Js.s(o, "kind"))) return o;
        }
        return null;
    }

    JsonObject newOrder(String prefix, String kind, JsonObject user) {
        sequence++;
        String num = prefix + today().format(DateTimeFormatter.BASIC_ISO_DATE) + sequence;
        JsonObject o = Js.obj("order_num", num, "kind", kind, "user_id", Js.s(user, "id"), "state", "unpaid",
                "created_at", System.currentTimeMillis());
        orders.add(o);
        return o;
    }

    /** A random run-time number of the given length, e.g. for card numbers and pickup codes. */
    String digits(int length) {
        StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
        while (sb.length() < length) sb.append(random.nextInt(10));
        return sb.toString();
    }

    List<String> cinemaIdsOf(JsonObject item) {
        return item.has("cinemas") ? Js.strings(item, "cinemas") : new ArrayList<String>();
    }

    /** Whether a catalogue item is sold at the cinema (items without a "cinemas" list are sold everywhere). */
    boolean soldAt(JsonObject item, String cinemaId) {
        List<String> ids = cinemaIdsOf(item);
        return cinemaId.isEmpty() || ids.isEmpty() || ids.contains(cinemaId);
    }
}
