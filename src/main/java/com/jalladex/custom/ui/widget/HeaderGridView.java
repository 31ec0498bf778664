/*
 * Lets a GridView show full-width header rows above its items by wrapping the caller's adapter.
 * Each header sits in a FullWidthLayout that measures to the grid's inner width, and HeaderAdapter
 * reserves a whole row of cells per header: the first cell returns the header, the rest return
 * blank fillers of the header's height, and item positions are shifted past those cells.
 * setAdapter decides whether to wrap, so with no headers at that moment the adapter is used as is.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items; each header fills a whole row and scrolls with
 * the grid. Headers are added before setAdapter.
 */
public class HeaderGridView extends GridView {
    private final List<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or a null adapter the caller's adapter is passed through, so positions
        // match the caller's.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // At least one column keeps the division and modulo in getView valid when the grid reports
        // no usable column count yet.
        return Math.max(1, getNumColumns());
    }

    /** A header's cell: as wide as the grid, laid out from the first column. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the cell to span the grid's width minus list padding, though the grid gives
            // it one column; before the grid has a width the given spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The headers' rows (a header, then empty cells) before the items. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            // Forwards the inner adapter's change notices so the grid refreshes when the items
            // change.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Two headers in a 3-column grid take 6 cells, so the first item sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are not clickable; isEnabled then decides per position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps header and filler views out of the grid's recycler, so
            // they never come back as convertView for an item.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                // With 3 columns, positions 3, 4 and 5 belong to header 1: position 3 returns the
                // header, 4 and 5 return fillers.
                final View header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header;
                }
                // The other cells of a header's row: empty, as tall as the header, since the grid
                // takes a row's height from its last cell.
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
            }
            // Item views come from the inner adapter, with positions moved back by the header
            // cells.
            return items.getView(position - headerCells(), convertView, parent);
        }
    }
}
