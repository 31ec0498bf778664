package com.jalladex.custom;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What tests and the launcher share: the state that the screens this project lacks would have
 * stored (chosen city and cinema, the city list, a login), waiting for the server's answers, and
 * reading a window.
 */
public class Screens {
    public static final Gson GSON = new Gson();

    /**
     * The path is relative to the working directory, so tests must run from the project root. Each
     * call reads the file again, so no parsed copy outlives a call.
     */
    public static JsonObject data() throws Exception {
        try (FileReader reader = new FileReader("stubs/server/data.json")) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }

    /** The city/cinema picker's choice: the data's first cinema and its city, and the city list. */
    public static void chooseCinema(int index) throws Exception {
        JsonObject data = data();
        // index counts from 0 into the data's cinemas array. An index past its end throws before
        // anything is stored.
        JsonObject cinemaJson = data.getAsJsonArray("cinemas").get(index).getAsJsonObject();
        CinemaData cinema = new CinemaData();
        cinema.id = cinemaJson.get("id").getAsString();
        cinema.name = cinemaJson.get("name").getAsString();
        JsonArray cities = data.getAsJsonArray("cities");
        LYAppContext app = LYAppContext.getInstance();
        for (int i = 0; i < cities.size(); i++) {
            City city = GSON.fromJson(cities.get(i), City.class);
            // Every city whose id matches the cinema's city_id is saved. With no match, this
            // method leaves the stored city as it was.
            if (city.id.equals(cinemaJson.get("city_id").getAsString())) {
                app.cacheStore.saveCity(city);
            }
        }
        // The whole city array is stored as one JSON text, not only the matching city.
        app.cacheStore.put("city_list", cities.toString());
        app.cacheStore.saveCinemaData(cinema);
    }

    /** Waits for the answer to the start's app/init; without a user it logs the user out. */
    public static void awaitInit() throws Exception {
        // This runs at most 100 rounds of about 100 ms each, so roughly 10 seconds. It returns
        // without failing if shareInfo is still null.
        for (int i = 0; i < 100 && LYAppContext.getInstance().shareInfo == null; i++) {
            settle(100);
        }
    }

    /** The login screen's work for the data's first user. */
    public static void login() throws Exception {
        // Init must have answered first. Its answer without a user clears the stored user, and
        // that would undo this login.
        awaitInit();
        JsonObject user = data().getAsJsonArray("users").get(0).getAsJsonObject();
        LYAppContext.getInstance().login(user.get("phone").getAsString(), user.get("token").getAsString());
        settle(1500);
    }

    /** Runs the main looper for about realMillis, letting the server's answers arrive. */
    public static void settle(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            // Each round sleeps 40 ms of real time, giving network threads time to answer, then
            // advances the looper 100 ms. For example, settle(1500) runs about 37 rounds and about
            // 3.7 s of looper time.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until done holds, for at most maxMillis. */
    public static void settleUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        // done is checked before each round, so nothing runs if it already holds. If it never
        // holds, this returns after maxMillis without failing, and callers assert afterwards.
        while (!done.call() && System.currentTimeMillis() < end) {
            settle(100);
        }
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, and kept texts are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth first in child order, so a parent's own text comes before its
            // children's.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lays out the window at 1080x1920 and writes it as a PNG. */
    public static File png(View decor, String name) throws Exception {
        int width = 1080, height = 1920;
        // EXACTLY specs force this size whatever the test's screen qualifiers are.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The file goes under target in the working directory. That directory must already exist,
        // or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
