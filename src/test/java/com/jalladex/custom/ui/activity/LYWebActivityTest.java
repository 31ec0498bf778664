/*
 * Opens the web page activity with a URL extra and checks that it loads exactly that URL, under
 * the title 活动详情, with JavaScript and zoom on, zoom buttons and form saving off and the cache
 * bypassed. The loading indicator shows until the web client reports the page finished.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalladex.custom.AppTestRunner;
import com.jalladex.custom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static com.jalladex.custom.OrderTest.loading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LYWebActivityTest {

    @Test
    public void loadsTheUrlExtraAndHidesLoadingWhenThePageFinishes() {
        String url = "https://m.cinema.example/activity/newyear";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LYWebActivity.class).putExtra("URL", url);
        LYWebActivity activity = Robolectric.buildActivity(LYWebActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        // The URL comes from the "URL" extra unchanged.
        assertEquals(url, web.getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertFalse(settings.getSaveFormData());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertEquals("活动详情", ((android.widget.TextView) activity.findViewById(R.id.title_text)).getText().toString());

        assertTrue(loading(activity));
        // Calling onPageFinished on the client the activity installed runs the same path as a real
        // page finish, which must hide the loading view.
        web.getWebViewClient().onPageFinished(webView, url);
        assertFalse(loading(activity));
    }
}
