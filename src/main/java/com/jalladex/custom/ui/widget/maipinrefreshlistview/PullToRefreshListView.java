package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that pages by pulling. Its pull line is the list's first row, so item positions
 * count it: data row i is at position i + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void addHeader(View header) {
        // The header is a row that can't be selected and carries no data. It scrolls with the list
        // and moves every item position up by one.
        getRefreshableView().addHeaderView(header, null, false);
    }
}
