/*
 * Adds timed page turning to ViewPager with one Handler and one Runnable that posts itself again
 * while autoScroll is set. startAutoScroll and stopAutoScroll switch the flag and clear pending
 * posts; a touch down cancels the waiting turn and lifting the finger restarts the full interval.
 * Detaching from the window drops the posts, and attaching again resumes them if the flag is still
 * on.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can turn its pages by itself: after startAutoScroll it moves to the next page
 * every few seconds (back to the first after the last), and holds still while a finger is on it.
 */
public class MyViewPager extends ViewPager {

    private static final long INTERVAL_MILLIS = 4000;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so page turns
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private boolean autoScroll;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages nothing turns, but the runnable still posts itself again,
            // so turning starts once pages arrive.
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = 0;
                }
                // Wrapping to page 0 jumps without animation instead of sliding back over every
                // page; with 3 pages, page 2 goes to 0 at once.
                setCurrentItem(next, next != 0);
            }
            if (autoScroll) {
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps repeated calls from stacking several timers.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL_MILLIS);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // While a finger is down no turn is pending, so the page cannot move under the
                // touch.
                handler.removeCallbacks(nextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(nextPage);
                handler.postDelayed(nextPage, INTERVAL_MILLIS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll stays set, so onAttachedToWindow can resume the timer.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(nextPage);
            handler.postDelayed(nextPage, INTERVAL_MILLIS);
        }
    }
}
