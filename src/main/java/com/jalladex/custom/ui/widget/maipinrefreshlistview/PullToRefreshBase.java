/*
 * Stacks three children vertically: a header line, the list taking the remaining height, and a
 * footer line. Each touch passes through track, which both the intercept handler and onTouchEvent
 * call. Once track reports a pull, interception gives the rest of the gesture to onTouchEvent. It
 * shows the pull or release text while the finger moves, and on a release past the threshold it
 * sets refreshing and calls the listener. The refreshing flag blocks every new pull until
 * onRefreshComplete clears it and hides both lines.
 */
package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;

/**
 * A list that pages: pulling down while its first row shows asks for a reload
 * (onPullDownToRefresh), pulling up while its last row shows asks for the next page
 * (onPullUpToRefresh, in mode BOTH only). A line above or below the list tells the state until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<V extends AbsListView> extends LinearLayout {

    /** Which pulls are on: down only, or down and up. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull that starts a refresh. */
    private static final int THRESHOLD_DP = 48;

    private final V refreshableView;
    private final TextView headerText;
    private final TextView footerText;
    /**
     * This is the threshold in pixels, rounded to nearest; for example, 48 dp at density 2.0 is
     * 96.5, cast to 96. The finger must travel twice this distance, because onTouchEvent halves
     * it.
     */
    private final int threshold;
    /**
     * A move shorter than this is not taken as the start of a pull.
     */
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<V> listener;
    /**
     * Set on a release past the threshold. While it is set, track starts no pull, so a second load
     * cannot begin before onRefreshComplete.
     */
    private boolean refreshing;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;
    /**
     * The Y of the last ACTION_DOWN. Pull distance is measured from here, slop included.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createStateText reads threshold for its padding, so threshold must be set before these
        // two calls.
        headerText = createStateText(context);
        footerText = createStateText(context);
        // This runs inside the base constructor, before the subclass's own fields are initialised,
        // so an override must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        // The list is built from this view's attributes, which can include android:id. Clearing it
        // keeps the list from sharing that id with this view.
        refreshableView.setId(View.NO_ID);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerText);
        // In the base version, adding the header before the list puts it first in the vertical
        // stack.
        addHeader(header);
        // A height of 0 with weight 1 lets the list take whatever height the header and footer
        // leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createStateText(Context context) {
        TextView text = new TextView(context);
        // Padding is a quarter of the threshold, so 96 px gives 24 px above and below the text.
        int padding = threshold / 4;
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(13);
        text.setTextColor(getResources().getColor(R.color.text_second));
        text.setVisibility(GONE);
        return text;
    }

    /** The list inside, made from this view's XML attributes. */
    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    /** Places the line shown while pulling down; above the list unless a subclass puts it inside. */
    protected void addHeader(View header) {
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public V getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<V> listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /**
     * Must be called after each refresh the listener starts. Until then refreshing stays true and
     * no pull in either direction can start.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pull = 0;
        headerText.setVisibility(GONE);
        footerText.setVisibility(GONE);
    }

    private boolean isFirstRowShown() {
        V list = refreshableView;
        // An empty list counts as showing its first row, so a pull down can still reload it.
        // Otherwise position 0 must be the first child and must not be scrolled above the top
        // padding.
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean isLastRowShown() {
        V list = refreshableView;
        int children = list.getChildCount();
        // The same test at the bottom: the last adapter position is visible and ends within the
        // bottom padding. An empty list also passes.
        return children == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** Starts a pull when the finger has moved past the slop towards a shown end. */
    private boolean track(MotionEvent ev) {
        // Each new gesture clears the pull, so a pull never carries over from the previous touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0 && !refreshing) {
            // Example: with a slop of 16 px, moving 20 px down while the first row shows sets pull
            // to 1. Moving 20 px up sets -1 only in mode BOTH with the last row shown.
            float dy = ev.getY() - downY;
            if (dy > touchSlop && isFirstRowShown()) {
                pull = 1;
            } else if (dy < -touchSlop && mode == Mode.BOTH && isLastRowShown()) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the list gets ACTION_CANCEL and the rest of the gesture comes to
        // onTouchEvent.
        return isEnabled() && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pull, every event except ACTION_DOWN goes to the default handling.
        if (!isEnabled() || !track(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        // Only ACTION_DOWN without a pull arrives here. Claiming it keeps this view as the
        // gesture's target, so its later moves come here too.
        if (pull == 0) {
            return true;
        }
        TextView stateText = pull > 0 ? headerText : footerText;
        // Halving makes the pull resist: with a 96 px threshold, the finger must move 192 px from
        // downY.
        boolean pastThreshold = Math.abs(ev.getY() - downY) / 2 >= threshold;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                stateText.setVisibility(VISIBLE);
                stateText.setText(pull > 0 ? (pastThreshold ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh)
                        : (pastThreshold ? R.string.ptr_release_to_load : R.string.ptr_pull_to_load));
                return true;
            case MotionEvent.ACTION_UP:
                // A release short of the threshold only hides the line. Past it, the listener is
                // called once for that release.
                if (pastThreshold) {
                    refreshing = true;
                    stateText.setVisibility(VISIBLE);
                    stateText.setText(R.string.ptr_refreshing);
                    // With no listener, the line stays on the refreshing text until someone calls
                    // onRefreshComplete.
                    if (listener != null) {
                        if (pull > 0) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    stateText.setVisibility(GONE);
                }
                pull = 0;
                return true;
            // A cancelled gesture never starts a refresh.
            case MotionEvent.ACTION_CANCEL:
                stateText.setVisibility(GONE);
                pull = 0;
                return true;
            default:
                return true;
        }
    }
}
