package com.jalladex.custom.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.ui.widget.navigation.TitleBar;

import app.order.payment.AppManager;
import app.order.payment.Navigator;
import common.ToastUtil;
import event.EventBus;
import net.ApiResponse;

/**
 * The app's screens: a title bar over the screen's layout, a loading view, an error page with a
 * retry, and the app events. onCreate calls the hooks in this order: getLayoutId, initViews,
 * applyTheme, initData, initActionBar; the events of registerReceiverActions reach onReceive.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected Handler handler = new Handler();
    protected TitleBar titleBar;
    protected View errorPage;
    protected Dialog dialog;
    private FrameLayout contentFrame;
    private View loadingView;
    private String retryUrl;
    /**
     * A missing int extra arrives as 0 and a missing bundle as null.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onReceive(intent.getAction(), intent.getIntExtra(EventBus.EXTRA_DATA, 0),
                    intent.getBundleExtra(EventBus.EXTRA_BUNDLE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with AppManager.remove in onDestroy.
        AppManager.add(this);
        setContentView(R.layout.activity_base);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        // The screen's layout goes inside base_content before initViews, so its views can be found
        // there.
        LayoutInflater.from(this).inflate(getLayoutId(), contentFrame, true);
        // Created before the hooks run, since applyTheme calls titleBar.refreshTheme.
        titleBar = new TitleBar(this, findViewById(R.id.title_bar));
        if (hasTitleBar()) {
            titleBar.hide();
        }
        // The order matters: views are found before applyTheme colours them, and initActionBar
        // comes after initData.
        initViews();
        applyTheme();
        initData();
        initActionBar();
        // The receiver is registered after every hook, so no event reaches onReceive during setup;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        registerReceiverActions(filter);
        LYAppContext.getInstance().getBroadcaster().register(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included.
        onPageShown();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so events stop before the screen is torn down.
        LYAppContext.getInstance().getBroadcaster().unregister(receiver);
        AppManager.remove(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /** Finds the layout's views. */
    protected void initViews() {
    }

    /** Colours the screen from the palette. */
    protected void applyTheme() {
        titleBar.refreshTheme();
    }

    /** Reads the extras and loads the data. */
    protected void initData() {
    }

    /** Sets up the title bar. */
    protected void initActionBar() {
    }

    /** True when the screen's layout brings its own title bar, so the standard one is hidden. */
    protected boolean hasTitleBar() {
        return false;
    }

    /** Whether a swipe from the edge may close the screen. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Called each time the screen comes to the front. */
    protected void onPageShown() {
    }

    /** The actions this screen hears; subclasses add theirs after calling super. */
    protected void registerReceiverActions(IntentFilter filter) {
        // Every screen hears these; onReceive gets only the actions added to filter.
        filter.addAction("APP_COLOR_CHANGED");
        filter.addAction("USER_SESSION_INVALID");
        filter.addAction("FINISH_ACTIVITY");
        filter.addAction("ADVERT_CHANGED");
        filter.addAction("RETURN_MAIN_ACTIVITY");
        filter.addAction("APP_EXIT");
        filter.addAction("PAY_TIME_OUT_ACTIVITY");
    }

    /** An app event that this screen registered for. */
    public void onReceive(String action, int data, Bundle extras) {
    }

    /** Posts an app event. */
    protected void sendEvent(String action, int data, Bundle extras) {
        LYAppContext.getInstance().getBroadcaster().post(action, data, extras);
    }

    public void openLogin(boolean autoBook, String source) {
        Navigator.openLogin(this, autoBook, source);
    }

    /** The area that the error page covers. */
    protected View getContentView() {
        return contentFrame;
    }

    public void showLoading() {
        // Made once and kept in contentFrame; later calls only show it again.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading, contentFrame, false);
            contentFrame.addView(loadingView);
        }
        // Brought to the front so it covers the content and any error page added before it.
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * An answer that failed: mode 1 shows its message as a toast, mode 2 the error page, whose
     * retry calls onRetry(url).
     */
    public void handleError(int mode, String url, ApiResponse response) {
        // A null response gives a null message; the error page then shows its default text.
        String message = response == null ? null : response.message;
        // Any mode other than 1 shows the error page.
        if (mode == 1) {
            ToastUtil.show(this, message);
        } else {
            // Only the latest url is kept; the retry button passes it to onRetry.
            retryUrl = url;
            showErrorPage(message, getContentView());
        }
    }

    /** Shows the error page over parent (a ViewGroup), or over the whole screen. */
    public void showErrorPage(String message, View parent) {
        // At most one error page exists; the previous one is removed first.
        hideErrorPage(null);
        // A null parent, or a view that is not a ViewGroup, puts the page over contentFrame.
        ViewGroup host = parent instanceof ViewGroup ? (ViewGroup) parent : contentFrame;
        errorPage = LayoutInflater.from(this).inflate(R.layout.layout_error_page, host, false);
        TextView warning = (TextView) errorPage.findViewById(R.id.error_page_warning);
        warning.setText(TextUtils.isEmpty(message) ? getString(R.string.error_page_default) : message);
        errorPage.findViewById(R.id.error_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is gone before onRetry runs, so a failing retry can show a new one.
                hideErrorPage(null);
                onRetry(retryUrl);
            }
        });
        host.addView(errorPage);
    }

    public void hideErrorPage(View parent) {
        // The page is removed from whatever holds it; errorPage is cleared either way.
        if (errorPage != null && errorPage.getParent() != null) {
            ((ViewGroup) errorPage.getParent()).removeView(errorPage);
        }
        errorPage = null;
    }

    /** The error page's retry, once the page is hidden: subclasses load again. */
    public void onRetry(String url) {
    }

    /**
     * The shared handling of code 205, an expired login: a dialog that leads to the login
     * (autoBook and source as openLogin takes them), logs the user out and posts USER_LOG_OUT.
     */
    public void handleErrorCode(final boolean autoBook, final int source) {
        // The one-button dialog with id 0 and no icon; it is not cancelable, so only OK closes it
        // and leads on.
        DialogUtil.showDialog(this, 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip),
                getString(R.string.common_ok), 0, new DialogUtil.DialogListener() {
                    @Override
                    public void onPositive(int dialogId) {
                        // The source is passed as text, the form openLogin takes.
                        openLogin(autoBook, String.valueOf(source));
                        sendEvent("USER_LOG_OUT", 0, null);
                        LYAppContext.getInstance().clearUserData();
                    }

                    @Override
                    public void onNegative(int dialogId) {
                    }

                    @Override
                    public void onCancel(int dialogId) {
                    }
                }).setCancelable(false);
    }

    public void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
