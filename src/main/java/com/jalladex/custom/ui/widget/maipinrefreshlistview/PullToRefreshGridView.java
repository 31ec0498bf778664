package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalladex.custom.ui.widget.HeaderGridView;

/**
 * A HeaderGridView that pages by pulling; the grid takes this view's XML attributes
 * (numColumns, spacing).
 */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

    /**
     * The grid is built inside the super constructor, through createRefreshableView.
     */
    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new HeaderGridView(context, attrs);
    }
}
