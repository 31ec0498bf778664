// Stand-in for the cinema app's backend (for local runs and tests): app start, user, schedule, adverts, cinema detail.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {
    private final ApiServer server;
    private final Data data;

    HomeApi(ApiServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("/app/init", this::init);
        server.route("/user/user-info", r -> Js.obj("user_data", user(data.requireUser(r))));
        server.route("/cinema/play-info", r -> playInfo(data.cinema(r.param("cinema_id"))));
        server.route("/advert/list", r -> adverts(data.cinema(r.param("cinema_id")), r.param("position")));
        server.route("/cinema/detail", r -> Js.obj("cinema_data", cinemaDetail(data.cinema(r.param("cinema_id")))));
    }

    private JsonObject init(ApiServer.Request r) {
        JsonObject app = data.app;
        JsonObject user = data.user(r.param("token"));
        JsonObject pop = Js.o(app, "pop");
        return Js.obj(
                "pay_data", app.get("pay_data"),
                "cache_data", app.get("cache_data"),
                "splash_img_url", server.img(Js.s(app, "splash_img")),
                "have_new_coupon", user != null && "1".equals(Js.s(user, "new_coupon")) ? "1" : "0",
                "is_allowed_customized_order_phone", Js.s(app, "is_allowed_customized_order_phone"),
                "pop_data", Js.obj("pop_img_url", server.img(Js.s(pop, "img")), "pop_url", Js.s(pop, "url"),
                        "jump_type", Js.s(pop, "jump_type")),
                "service_phone", Js.s(app, "service_phone"),
                "user_data", user == null ? new JsonObject() : user(user),
                "update_data", update(r.param("version")),
                "share", server.share(Js.o(app, "share")));
    }

    /** The update offer for the client's version: update "1" when older than latest, force "1" when older than the minimum. */
    private JsonObject update(String version) {
        JsonObject u = Js.o(data.app, "update");
        String latest = Js.s(u, "latest_version");
        boolean known = !version.isEmpty();
        boolean update = known && compareVersions(version, latest) < 0;
        boolean force = update && compareVersions(version, Js.s(u, "min_version")) < 0;
        return Js.obj("version", latest, "desc", Js.s(u, "desc"), "url", Js.s(u, "url"),
                "update", update ? "1" : "0", "force", force ? "1" : "0", "min_version", Js.s(u, "min_version"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user as the app reads it; the nickname is URL-encoded (UTF-8) because the app decodes it. */
    JsonObject user(JsonObject u) {
        JsonArray cards = new JsonArray();
        for (JsonObject card : Js.list(u, "cards")) cards.add(CardApi.memberCard(data, card));
        String nickname;
        try {
            nickname = URLEncoder.encode(Js.s(u, "nickname"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return Js.obj("id", Js.s(u, "id"), "token", Js.s(u, "token"), "phone", Js.s(u, "phone"),
                "nickname", nickname, "avatar_url", server.img(Js.s(u, "avatar")), "member_cards", cards);
    }

    private JsonObject playInfo(JsonObject cinema) {
        String cinemaId = Js.s(cinema, "id");
        JsonArray movies = new JsonArray();
        for (JsonObject movie : data.all("movies")) {
            List<JsonObject> shows = new ArrayList<JsonObject>();
            for (JsonObject show : data.all("shows")) {
                if (Js.s(show, "cinema_id").equals(cinemaId) && Js.s(show, "movie_id").equals(Js.s(movie, "id"))) {
                    shows.add(show);
                }
            }
            if (shows.isEmpty()) continue;
            Collections.sort(shows, (a, b) -> {
                int day = Js.i(a, "day", 0) - Js.i(b, "day", 0);
                return day != 0 ? day : sortKey(Js.s(a, "start_time")).compareTo(sortKey(Js.s(b, "start_time")));
            });
            Map<String, JsonArray> byDate = new LinkedHashMap<String, JsonArray>();
            Map<String, Boolean> promo = new LinkedHashMap<String, Boolean>();
            for (JsonObject show : shows) {
                String date = data.date(Js.i(show, "day", 0));
                if (!byDate.containsKey(date)) {
                    byDate.put(date, new JsonArray());
                    promo.put(date, false);
                }
                byDate.get(date).add(showInfo(show, movie));
                if (!Js.s(show, "promo_desc").isEmpty()) promo.put(date, true);
            }
            JsonArray days = new JsonArray();
            JsonObject byDay = new JsonObject();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
                days.add(Js.obj("show_date", e.getKey(), "preferetial", promo.get(e.getKey()) ? "1" : "2"));
                byDay.add(e.getKey(), e.getValue());
            }
            movies.add(Js.obj("movie_id", Js.s(movie, "id"), "movie_name", Js.s(movie, "name"),
                    "movie_desc", Js.s(movie, "desc"), "movie_img_url", server.img(Js.s(movie, "poster")),
                    "days", days, "shows", byDay));
        }
        JsonObject discounts = Js.o(cinema, "discounts_notice");
        JsonObject cinemaData = Js.obj("id", cinemaId, "name", Js.s(cinema, "name"),
                "can_sell_minutes", Js.s(cinema, "can_sell_minutes"), "notice", Js.s(cinema, "notice"),
                "discounts_notice", Js.obj("discounts_notice_title", Js.s(discounts, "title"),
                        "discounts_notice_url", Js.s(discounts, "url")),
                "is_app_aes_encrypt", Js.s(cinema, "is_app_aes_encrypt"));
        return Js.obj("today", data.date(0), "cinema_data", cinemaData, "movie_data", movies);
    }

    /** Shows before 06:00 run after midnight, so they sort after the day's other shows. */
    private static String sortKey(String time) {
        return time.compareTo("06:00") < 0 ? "3" + time : "1" + time;
    }

    private JsonObject showInfo(JsonObject show, JsonObject movie) {
        String start = Js.s(show, "start_time");
        String end = start;
        try {
            String[] hm = start.split(":");
            int minutes = (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + Js.i(movie, "duration", 120)) % (24 * 60);
            end = String.format("%02d:%02d", minutes / 60, minutes % 60);
        } catch (RuntimeException e) {
            // keep the start time
        }
        return Js.obj("show_id", Js.s(show, "show_id"), "start_time", start, "end_time", end,
                "language", or(show, "language", "国语"), "media", or(show, "media", "2D"),
                "hall_name", Js.s(show, "hall_name"), "area_flag", or(show, "area_flag", "0"),
                "remain_seat_type", or(show, "remain_seat_type", "0"), "is_all_sold", or(show, "is_all_sold", "0"),
                "promo_desc", Js.s(show, "promo_desc"), "service_fee", or(show, "service_fee", "0"),
                "member_price", or(show, "member_price", "-1"), "nonmember_price", or(show, "nonmember_price", "-1"),
                "market_price", or(show, "market_price", "-1"), "min_price_desc", Js.s(show, "min_price_desc"));
    }

    static String or(JsonObject o, String key, String def) {
        String v = Js.s(o, key);
        return v.isEmpty() ? def : v;
    }

    private JsonArray adverts(JsonObject cinema, String position) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : data.all("adverts")) {
            if (!Js.s(ad, "cinema_id").equals(Js.s(cinema, "id"))) continue;
            if (!position.isEmpty() && !Js.s(ad, "position").equals(position)) continue;
            out.add(Js.obj("advert_img_url", server.img(Js.s(ad, "img")), "jump_type", Js.s(ad, "jump_type"),
                    "advert_url", Js.s(ad, "url"), "share", server.share(Js.o(ad, "share"))));
        }
        return out;
    }

    JsonObject cinemaDetail(JsonObject c) {
        JsonObject city = data.city(Js.s(c, "city_id"));
        JsonArray photos = new JsonArray();
        for (String name : Js.strings(c, "photos")) photos.add(server.img(name));
        JsonArray features = new JsonArray();
        for (JsonObject f : Js.list(c, "features")) {
            features.add(Js.obj("name", Js.s(f, "name"), "desc", Js.s(f, "desc")));
        }
        JsonObject discounts = Js.o(c, "discounts_notice");
        return Js.obj("id", Js.s(c, "id"), "name", Js.s(c, "name"), "phone", Js.s(c, "phone"),
                "address", Js.s(c, "address"), "notice", Js.s(c, "notice"), "bus_line", Js.s(c, "bus_line"),
                "subway", Js.s(c, "subway"), "car", Js.s(c, "car"),
                "coordinate", Js.s(c, "lng") + "," + Js.s(c, "lat"), "lng", Js.s(c, "lng"), "lat", Js.s(c, "lat"),
                "photo", photos, "feature", features, "feature_info", Js.s(c, "feature_info"),
                "share", server.share(Js.o(c, "share")), "city_name", Js.s(city, "name"),
                "region_area", Js.s(c, "city_id"), "can_sell_minutes", Js.s(c, "can_sell_minutes"),
                "discounts_notice", Js.obj("discounts_notice_title", Js.s(discounts, "title"),
                        "discounts_notice_url", Js.s(discounts, "url")),
                "is_app_aes_encrypt", Js.s(c, "is_app_aes_encrypt"));
    }
}
