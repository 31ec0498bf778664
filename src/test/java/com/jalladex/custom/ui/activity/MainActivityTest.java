/*
 * Drives the home screen through its broadcasts, clicks and dialogs and checks its views and the
 * intents it starts. Before each test the static selected movie is cleared, init is awaited and
 * cinema 0 is chosen; open builds the activity through setup and waits, so views filled from
 * server answers are in place. Tests post app actions such as BAIDU_LOCATION, INIT_FINISHED,
 * CHANGE_CINEMA and FINISH_ACTIVITY on the shared broadcaster to reach the screen's own handlers.
 * getNextStartedActivity hands out each started intent once, so each check reads the intent of the
 * step just before it.
 */
package com.jalladex.custom.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.order.payment.Navigator;
import net.ApiResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause and resume the same activity, as the cinema change test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void chooseCinema() throws Exception {
        // The carousel position is static, shared by every instance, so each test starts afresh.
        MainActivity.selectedMovieId = "";
        // Init is awaited before choosing, so every test starts after start-up has finished.
        Screens.awaitInit();
        Screens.chooseCinema(0);
    }

    /**
     * setup runs the activity through create, start and resume; the 2500 ms wait then lets the
     * first requests answer before any check.
     */
    private MainActivity open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screens.settle(2500);
        return activity;
    }

    private ViewGroup schedule() {
        return (ViewGroup) activity.findViewById(R.id.main_cinema_schedule_layout);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Today plus offset days as yyyy-MM-dd in the default time zone; offset 1 adds 86400000 ms.
     * The L suffix makes the product a long, so it cannot overflow int.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void showsTheChosenCinemasScheduleAndHandsAShowToTheSeatMap() throws Exception {
        open();
        // Waits up to 8000 ms for the five schedule rows in case they take longer than open's
        // wait.
        Screens.settleUntil(() -> schedule().getChildCount() == 5, 8000);
        assertEquals("星光影城（朝阳大悦城店）", text(R.id.main_nav_title));
        assertEquals("星海远航", text(R.id.nametv));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.main_date_list)).getAdapter().getItemCount());
        assertEquals(5, schedule().getChildCount());
        assertTrue(text(R.id.tv_main_notice_content).contains("杜比全景声"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discount_notice).getVisibility());
        // c1 has two adverts: the pager shows them instead of the single image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_ad_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_ad_image).getVisibility());

        // The fifth row starts at 01:10, after midnight, yet the show handed to the seat map
        // carries today's date in both show_date and taday, the day it is listed under.
        View last = schedule().getChildAt(4);
        assertEquals("01:10", ((TextView) last.findViewById(R.id.schedule_time_start)).getText().toString());
        last.performClick();
        Intent seatMap = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "SEAT_MAP", seatMap.getAction());
        ShowInfo show = (ShowInfo) seatMap.getSerializableExtra("SHOW");
        assertEquals(day(0), show.show_date);
        assertEquals(day(0), show.taday);
        assertEquals("m1", show.movie_id);
        assertEquals("星海远航", seatMap.getStringExtra("MOVIE_NAME"));
    }

    @Test
    public void anotherPosterSelectsItsMovieAndADayWithoutShowsOffersTheNextDay() throws Exception {
        open();
        FancyCoverFlow stage = (FancyCoverFlow) activity.findViewById(R.id.main_stage_flow);
        // Selecting poster 2 also moves the tag flow to position 2 and shows that movie's name, so
        // the two flows stay in step.
        stage.setSelection(2);
        Screens.settle(1500);
        assertEquals("长安夜探", text(R.id.nametv));
        assertEquals(2, ((FancyCoverFlow) activity.findViewById(R.id.main_top_tag_name_flow)).getSelectedItemPosition());
        // Clicking the selected poster opens the movie detail with MOVIE_ID m3.
        stage.performItemClick(stage.getSelectedView(), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "MOVIE_DETAIL", detail.getAction());
        assertEquals("m3", detail.getStringExtra("MOVIE_ID"));
        // This movie has no shows on the current day, so the schedule holds one button offering
        // the next day, whose label holds day(1) in display form; clicking it removes the button
        // and fills the schedule.
        TextView next = (TextView) schedule().findViewById(R.id.error_page_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(next.getText().toString().contains(app.cinema.DateAdapter.formatDisplayDate(activity, day(1))));
        next.performClick();
        Screens.settle(300);
        assertNull(schedule().findViewById(R.id.error_page_button));
        assertTrue(schedule().getChildCount() > 0);
    }

    @Test
    public void popUpOpensItsPromotionAndClosingItOffersTheNewCoupon() throws Exception {
        // With HAVE_NEW_COUPON set to "1" before open, closing the pop-up offers the coupon
        // dialog.
        LYAppContext.getInstance().cacheStore.put("HAVE_NEW_COUPON", "1");
        open();
        View pop = activity.findViewById(R.id.main_pop_full_srceen_layout);
        // The pop-up shows only after its data arrives, so the test waits up to 8000 ms for it.
        Screens.settleUntil(() -> pop.getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.VISIBLE, pop.getVisibility());
        activity.findViewById(R.id.main_pop_image_closed).performClick();
        assertEquals(View.GONE, pop.getVisibility());
        AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(coupon.findViewById(R.id.ll_new_coupon));
        coupon.findViewById(R.id.ll_new_coupon).performClick();
        assertEquals(Navigator.ACTION + "COUPON_LIST", shadowOf(activity).getNextStartedActivity().getAction());

        // The pop-up is shown again by hand to check that tapping its body opens the web page with
        // the promotion link.
        pop.setVisibility(View.VISIBLE);
        pop.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LYWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.cinema.example/activity/newyear", page.getStringExtra("URL"));
    }

    @Test
    public void aLocatedCityInTheListIsOfferedAsTheNewCity() throws Exception {
        open();
        Bundle location = new Bundle();
        location.putString("city", "上海");
        // A located city that the cinema list holds is offered in a dialog; accepting stores 上海 as
        // the chosen city and opens the city picker with STATUS 2.
        LYAppContext.getInstance().getBroadcaster().post("BAIDU_LOCATION", 0, location);
        Screens.settle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("上海"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals("上海", LYAppContext.getInstance().cacheStore.getCity().name);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "CITY_SELECT", picker.getAction());
        assertEquals(2, picker.getIntExtra("STATUS", 0));

        // A city that the cinema list does not hold is not offered.
        location.putString("city", "拉萨");
        LYAppContext.getInstance().getBroadcaster().post("BAIDU_LOCATION", 0, location);
        Screens.settle(200);
        // The same dialog object still being the latest shows that no new dialog was made for 拉萨.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updatesAreOfferedOnceOrEnforced() throws Exception {
        open();
        ClientUpdateInfo update = new ClientUpdateInfo();
        update.update = "1";
        update.version = "3.2.0";
        update.url = "https://download.cinema.example/a.apk";
        // The update record is placed on the app context and then announced with INIT_FINISHED,
        // the same action the app sends after init.
        LYAppContext.getInstance().clientUpdateInfo = update;
        LYAppContext.getInstance().getBroadcaster().post("INIT_FINISHED", 0, null);
        Screens.settle(200);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(optional).getMessage().toString().contains("3.2.0"));
        // Accepting the optional update starts an ACTION_VIEW intent.
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        LYAppContext.getInstance().getBroadcaster().post("INIT_FINISHED", 0, null);
        Screens.settle(200);
        // A second INIT_FINISHED makes no new dialog, so an optional update is offered only once.
        assertEquals(optional, ShadowAlertDialog.getLatestAlertDialog());

        // With force "1" and isNeedWarning set, a new dialog appears that cannot be cancelled, and
        // its negative button finishes the home.
        update.force = "1";
        update.isNeedWarning = true;
        LYAppContext.getInstance().getBroadcaster().post("INIT_FINISHED", 0, null);
        Screens.settle(200);
        AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(mandatory).isCancelable());
        mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePopUpThenExitsOnASecondPress() throws Exception {
        open();
        Screens.settleUntil(() -> activity.findViewById(R.id.main_pop_full_srceen_layout).getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_pop_full_srceen_layout).getVisibility());
        // The first back press closes the pop-up, the second only shows the press-twice toast, and
        // the third finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.main_pop_full_srceen_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.main_press_twice_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        // Logging in before open gives a token that the expired answer must clear.
        Screens.login();
        open();
        final List<String> events = new ArrayList<>();
        LYAppContext.getInstance().getBroadcaster().register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, new IntentFilter("USER_LOG_OUT"));
        ApiResponse expired = new ApiResponse();
        expired.code = 205;
        expired.message = "登录已过期，请重新登录";
        // Code 205 shows a dialog that cannot be cancelled; confirming sends one USER_LOG_OUT,
        // empties the token and opens login with SOURCE "10".
        activity.showError(expired);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "LOGIN", login.getAction());
        assertEquals("10", login.getStringExtra("SOURCE"));
        assertEquals("[USER_LOG_OUT]", events.toString());
        assertTrue(LYAppContext.getInstance().isTokenEmpty());
    }

    @Test
    public void changingTheCinemaReloadsOnReturn() throws Exception {
        open();
        // The stored cinema changes to index 2; CHANGE_CINEMA updates the title at once, but the
        // adverts and schedule reload only when the activity resumes.
        Screens.chooseCinema(2);
        LYAppContext.getInstance().getBroadcaster().post("CHANGE_CINEMA", 0, null);
        Screens.settle(100);
        assertEquals("星光影城（上海五角场店）", text(R.id.main_nav_title));
        controller.pause().resume();
        // The advert view going away marks the reload for cinema c3; the extra wait lets its
        // schedule arrive.
        Screens.settleUntil(() -> activity.findViewById(R.id.main_ad_view).getVisibility() == View.GONE, 8000);
        Screens.settle(1500);
        // c3 has no adverts and its own schedule.
        assertEquals(View.GONE, activity.findViewById(R.id.main_ad_view).getVisibility());
        assertTrue(schedule().getChildCount() > 0);
    }

    @Test
    public void aFailedScheduleShowsTheErrorPageWhoseRetryAsksAgain() throws Exception {
        // A cinema id the server does not know makes the schedule request fail and puts the error
        // page into main_content_layout.
        com.jalladex.custom.net.entity.CinemaData unknown = new com.jalladex.custom.net.entity.CinemaData();
        unknown.id = "nowhere";
        unknown.name = "?";
        LYAppContext.getInstance().cacheStore.saveCinemaData(unknown);
        open();
        View error = activity.findViewById(R.id.main_content_layout).findViewById(R.id.error_page_button);
        assertNotNull(error);
        // Retry removes the error page at once; after the second request fails a new button object
        // appears, which the identity check proves.
        error.performClick();
        assertNull(activity.findViewById(R.id.main_content_layout).findViewById(R.id.error_page_button));
        Screens.settle(1000);
        View again = activity.findViewById(R.id.main_content_layout).findViewById(R.id.error_page_button);
        assertNotNull(again);
        assertTrue(again != error);
    }

    @Test
    public void withoutACinemaThePickerOpens() throws Exception {
        // With no cinema saved, open starts the city picker with STATUS 3.
        LYAppContext.getInstance().cacheStore.saveCinemaData(null);
        open();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION + "CITY_SELECT", picker.getAction());
        assertEquals(3, picker.getIntExtra("STATUS", 0));
        // a pull-down with no cinema chosen binds none
        activity.onRefresh();
        // The pull-down passes when onRefresh and the wait raise nothing; no assertion follows.
        Screens.settle(400);
    }

    @Test
    public void aFinishBroadcastClosesTheHome() throws Exception {
        open();
        // FINISH_ACTIVITY with argument 1 finishes the home.
        LYAppContext.getInstance().getBroadcaster().post("FINISH_ACTIVITY", 1, null);
        Screens.settle(100);
        assertTrue(activity.isFinishing());
    }
}
