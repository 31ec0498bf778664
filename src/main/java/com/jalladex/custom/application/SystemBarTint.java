package com.jalladex.custom.application;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalladex.custom.color.ColorUtil;

/**
 * Tints the translucent status bar of an activity: a view in the theme colour laid under the
 * status bar, shown when tinting is enabled, with the alpha given.
 */
public class SystemBarTint {
    private final View tintView;

    public SystemBarTint(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        // Looks up the platform's status_bar_height dimen. When it is not found, height stays 0
        // and the tint view takes no space.
        int rid = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (rid > 0) {
            height = activity.getResources().getDimensionPixelSize(rid);
        }
        tintView = new View(activity);
        // Palette index 0 is the title bar colour.
        tintView.setBackgroundColor(ColorUtil.getColor(0));
        tintView.setVisibility(View.GONE);
        // FrameLayout parameters place the view at the top, full width and exactly the status
        // bar's height.
        decor.addView(tintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintAlpha(float alpha) {
        // View.setAlpha exists from Honeycomb on; below that the alpha is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tintView.setAlpha(alpha);
        }
    }
}
