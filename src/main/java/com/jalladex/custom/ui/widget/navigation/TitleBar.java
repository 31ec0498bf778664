/*
 * Wraps an already inflated title bar view. The constructor looks up the back button, title text
 * and share button once, and the methods change their visibility, click listeners, text and
 * colours. The back button becomes visible as soon as either back method sets its listener.
 */
package com.jalladex.custom.ui.widget.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;

/**
 * The title bar of a screen (layout view_title_bar): a back button, the title and a share button.
 */
public class TitleBar {
    private final Activity activity;
    private final View root;
    private final View backButton;
    private final TextView titleText;
    private final View shareButton;

    /**
     * root must contain title_back, title_text and title_share.
     */
    public TitleBar(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
        backButton = root.findViewById(R.id.title_back);
        titleText = (TextView) root.findViewById(R.id.title_text);
        shareButton = root.findViewById(R.id.title_share);
    }

    /** Shows the back button, which acts as the back key of the activity. */
    public void setHomeAsUp(final Activity activity) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * This replaces the click listener, so calling it after setHomeAsUp drops the back-key
     * behaviour.
     */
    public void setHomeBackListener(View.OnClickListener listener) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Resolves the resource through the constructor's activity.
     */
    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    public void hideShareButton() {
        shareButton.setVisibility(View.GONE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    /**
     * Colours are applied only when this runs, so it must be called again after the theme changes.
     */
    public void refreshTheme() {
        root.setBackgroundColor(ColorUtil.getColor(0));
        titleText.setTextColor(ColorUtil.getColor(15));
    }
}
