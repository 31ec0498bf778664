package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The card's account history: an ExpandableListView as tall as all its rows, for a scrolling page.
 */
public class CardDetailExpandedlistview extends ExpandableListView {

    public CardDetailExpandedlistview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec holds its size in 30 bits, so MAX_VALUE >> 2 is the largest size that
        // fits; AT_MOST lets the list take the height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
