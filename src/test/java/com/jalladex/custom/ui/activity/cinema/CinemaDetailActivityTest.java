/*
 * Checks the cinema detail screen for the cinema in the cache: its texts, features, photo pager,
 * share button and title bar that fades in on scroll; the taps that open map, dialer, gallery and
 * share; the error page and its retry; and how empty fields hide their blocks. Each test chooses
 * or saves a cinema before open, which builds the activity and waits 2500 ms for the request. next
 * takes the next started intent once, so each check reads the tap just before it.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;
import com.jalladex.custom.Screens;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.order.payment.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CinemaDetailActivityTest {

    private CinemaDetailActivity_hyc open() throws Exception {
        CinemaDetailActivity_hyc activity = Robolectric.buildActivity(CinemaDetailActivity_hyc.class).setup().get();
        Screens.settle(2500);
        return activity;
    }

    private static Intent next(CinemaDetailActivity_hyc activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheCurrentCinemaFromTheServer() throws Exception {
        Screens.chooseCinema(0);
        CinemaDetailActivity_hyc activity = open();

        // Texts come in layout order: name, the phones joined by a comma, the address, then
        // transport lines joined by newlines.
        List<String> texts = Screens.texts(activity.findViewById(R.id.sv_scroll));
        assertEquals("星光影城（朝阳大悦城店）", texts.get(0));
        assertEquals("010-85551234,010-85555678", texts.get(1));
        assertEquals("北京市朝阳区朝阳北路101号大悦城8层", texts.get(2));
        assertEquals("公交：乘坐112路、304路至青年路站下车\n地铁：地铁6号线青年路站D口出，步行300米\n驾车：大悦城地下停车场，观影可免费停车3小时",
                texts.get(3));
        assertTrue(texts.contains("本影城12月20日起启用全新杜比全景声厅，欢迎体验。"));
        assertTrue(texts.contains("IMAX厅"));
        assertTrue(texts.contains("5号厅最后一排为情侣座，需两张同时购买。"));
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_feature_item)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vp_head_cinemas).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_head_no_cinema_pic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());

        // the title bar fades in as the header scrolls away
        View titleBackground = activity.findViewById(R.id.rl_cinema_title_alpha);
        // At the top the title background is transparent; scrolling 40 gives a partial alpha, and
        // 2000 is past the header, where alpha reaches exactly 1.
        assertEquals(0f, titleBackground.getAlpha(), 0f);
        activity.findViewById(R.id.sv_scroll).scrollTo(0, 40);
        float half = titleBackground.getAlpha();
        assertTrue(half > 0f && half < 1f);
        activity.findViewById(R.id.sv_scroll).scrollTo(0, 2000);
        assertEquals(1f, titleBackground.getAlpha(), 0f);
    }

    @Test
    public void tapsOpenMapDialerGalleryAndShare() throws Exception {
        Screens.chooseCinema(0);
        CinemaDetailActivity_hyc activity = open();

        activity.findViewById(R.id.rl_address).performClick();
        Intent map = next(activity);
        assertEquals("com.jalladex.custom.action.CINEMA_MAP", map.getAction());
        // The map intent carries the whole cinema, with coordinates as strings.
        CinemaData cinema = (CinemaData) map.getSerializableExtra("CINEMA");
        assertEquals("116.5188", cinema.lng);
        assertEquals("39.9245", cinema.lat);

        activity.findViewById(R.id.tv_phone).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The two comma-separated numbers become two items in order, so item 1 dials 010-85555678.
        assertEquals(2, shadowOf(choice).getItems().length);
        shadowOf(choice).clickOnItem(1);
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-85555678", dial.getData().toString());

        // pager positions wrap round the photos: the page showing photo 1
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_head_cinemas);
        // Several pages may show the same photo because pager positions wrap round; every child
        // tagged with position 1 is clicked, and next reads only the first gallery intent.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((PosterData) pager.getChildAt(i).getTag()).position == 1) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent gallery = next(activity);
        assertEquals("com.jalladex.custom.action.IMAGE_GALLERY", gallery.getAction());
        assertEquals(1, gallery.getIntExtra("INDEX", -1));
        // POSTERS is a JSON array of all three photos; INDEX 1 points at the hall photo.
        PosterData[] posters = JsonUtils.fromJson(gallery.getStringExtra("POSTERS"), PosterData[].class);
        assertEquals(3, posters.length);
        assertTrue(posters[1].original_poster_url.endsWith("/img/cinema-c1-hall.png"));

        activity.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRequestShowsErrorPageWhoseRetryAsksAgain() throws Exception {
        CinemaData unknown = new CinemaData();
        unknown.id = "c404";
        unknown.name = "已关闭的影院";
        // An unknown id c404 makes the request fail; the name still comes from the cached cinema.
        LYAppContext.getInstance().cacheStore.saveCinemaData(unknown);
        CinemaDetailActivity_hyc activity = open();

        assertEquals("已关闭的影院", Screens.texts(activity.findViewById(R.id.tv_cinema_name)).get(0));
        assertEquals("影院不存在", Screens.texts(activity.findViewById(R.id.error_page_warning)).get(0));
        // Retry removes the warning at once; after the 1500 ms wait the repeated failure shows it
        // again.
        activity.findViewById(R.id.error_page_button).performClick();
        assertEquals(null, activity.findViewById(R.id.error_page_warning));
        Screens.settle(1500);
        assertEquals("影院不存在", Screens.texts(activity.findViewById(R.id.error_page_warning)).get(0));
    }

    /** Cinema c3 has one phone and one photo; no address, coordinate, transport, features or share. */
    @Test
    public void emptyFieldsHideTheirBlocksAndCoordinateFallsBack() throws Exception {
        Screens.chooseCinema(2);
        CinemaDetailActivity_hyc activity = open();

        // An empty address shows 暂无.
        assertEquals("暂无", Screens.texts(activity.findViewById(R.id.tv_address)).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bus_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_address_divider).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cinema_feature).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());
        activity.findViewById(R.id.tv_phone).performClick();
        // With a single phone the tap dials straight away, with no choice dialog.
        assertEquals("tel:021-65431234", next(activity).getData().toString());

        // one photo is a still image that opens the gallery at 0; no coordinate gives the fixed pair
        assertEquals(View.GONE, activity.findViewById(R.id.vp_head_cinemas).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_head_no_cinema_pic).getVisibility());
        activity.findViewById(R.id.iv_head_no_cinema_pic).performClick();
        assertEquals(0, next(activity).getIntExtra("INDEX", -1));
        activity.findViewById(R.id.rl_address).performClick();
        CinemaData cinema = (CinemaData) next(activity).getSerializableExtra("CINEMA");
        // Without a coordinate the map intent gets the fixed pair 116.4455279 and 39.95590.
        assertEquals("116.4455279", cinema.lng);
        assertEquals("39.95590", cinema.lat);
    }
}
