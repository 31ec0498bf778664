/*
 * Reports each change of the ScrollView's vertical offset, as given by onScrollChanged, to one
 * optional listener.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener the vertical scroll position each time it scrolls.
 */
public class MyScrollViewScrollListener extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    /**
     * Holds at most one listener; setting another replaces it, and null stops the callbacks.
     */
    private OnScrollListener onScrollListener;

    public MyScrollViewScrollListener(Context context) {
        super(context);
    }

    public MyScrollViewScrollListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so its scroll handling is done before the listener hears the
        // new top offset t in pixels.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
