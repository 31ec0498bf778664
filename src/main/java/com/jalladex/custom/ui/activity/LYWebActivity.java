/*
 * Shows a web page in a WebView; the address comes from the intent extra "URL". JavaScript is on,
 * zoom is allowed without on-screen controls, and caching is off. initData needs the view found in
 * initViews. The loading spinner is shown in initData and hidden when the inner client reports the
 * page finished.
 */
package com.jalladex.custom.ui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalladex.custom.ui.BaseActivity;

import com.jalladex.custom.R;
import common.Logger;

public class LYWebActivity extends BaseActivity {

	private WebView webView;
	private String url;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	protected void initViews() {
		// initData uses this field, so initViews must run before it.
		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	protected void initData() {
		showLoading();
		webView.setWebViewClient(new LYWebViewClient());

		WebSettings setting = webView.getSettings();
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(false);

		// 设置缓存方式
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清除缓存
		webView.clearCache(true);

		url = getIntent().getStringExtra("URL");

		Logger.d("LYWebActivity", "mUrl:" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void initActionBar() {
		titleBar.setHomeAsUp(this);
		titleBar.setTitle("活动详情");
	}

	private class LYWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.d("onReceivedError", "failingUrl:" + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				Logger.d("shouldOverrideUrlLoading", "url:" + url);
				view.loadUrl(url);
				return true;
			}
			// Logs the literal false, not the rejected url.
			Logger.d("shouldOverrideUrlLoading", "url:" + false);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.d("onPageFinished", "url:" + url);
			// Hides the spinner shown in initData; if loading never finishes, the spinner stays
			// visible.
			hideLoading();
		}
	}
}
