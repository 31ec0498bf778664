/*
 * A vertical layout whose first child is a header line of zero height. A subclass says through
 * isReadyForPull when its content is at the top. The intercept handler takes the gesture once the
 * finger moves down past the slop while the content is ready. onTouchEvent then grows the header
 * by half the travel. On release it either holds the header at full height and calls onRefresh, or
 * collapses it. Interception stays off while refreshing, until onRefreshComplete collapses the
 * header.
 */
package com.jalladex.custom.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;

/**
 * Pull down to refresh: a header line sits above the refreshable view. Pulling down while the
 * view is at its top opens the header; releasing it past the threshold calls onRefresh and keeps
 * the header ("refreshing") until onRefreshComplete.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The header's height while refreshing, and the pull needed to refresh. */
    private static final int HEADER_HEIGHT_DP = 48;

    private final TextView headerText;
    /**
     * 48 dp in pixels, rounded to nearest; at density 3.0 this is 144.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextSize(13);
        headerText.setTextColor(getResources().getColor(R.color.text_second));
        headerText.setVisibility(GONE);
        // Added first and with zero height, so it sits above anything added later and takes no
        // room until pulled.
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** True when the refreshable view shows its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Clearing refreshing lets the next pull be intercepted again.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches reach the children unchanged.
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isReadyForPull()) {
                    // Moving downY to here keeps the slop out of the header's height.
                    downY = ev.getY();
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once this is true, the child gets ACTION_CANCEL and later events come to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the travel, never below 0, and capped at twice the header height. With a
                // header of 96 px, a 150 px drag gives 75 (pull), 250 px gives 125 (release), and
                // the header never grows past 192.
                int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderHeight(Math.min(distance, headerHeight * 2));
                headerText.setText(distance >= headerHeight ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // The decision uses the last height that was set, so moving back up before release
                // cancels the refresh.
                if (headerText.getLayoutParams().height >= headerHeight) {
                    refreshing = true;
                    headerText.setText(R.string.ptr_refreshing);
                    // Snaps the header to exactly full height while refreshing, however far it was
                    // pulled.
                    setHeaderHeight(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) headerText.getLayoutParams();
        params.height = height;
        headerText.setLayoutParams(params);
        // Visibility follows height, so a height of 0 also hides the text.
        headerText.setVisibility(height > 0 ? VISIBLE : GONE);
    }
}
