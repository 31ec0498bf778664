/*
 * Pull-to-refresh whose ready test reads the ScrollView passed to setRefreshableView. Until that
 * call is made, no pull ever starts.
 */
package com.jalladex.custom.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around the ScrollView placed inside it in the layout.
 */
public class PullToRefreshScorllView extends PullToRefreshBase {

    private ScrollView refreshableView;

    public PullToRefreshScorllView(Context context) {
        super(context);
    }

    public PullToRefreshScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshableView(ScrollView refreshableView) {
        this.refreshableView = refreshableView;
    }

    @Override
    protected boolean isReadyForPull() {
        // A scroll offset of 0 means the view is at its very top; any other offset blocks the
        // pull.
        return refreshableView != null && refreshableView.getScrollY() == 0;
    }
}
