package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;

import java.math.BigDecimal;

import app.cinema.ShopCarAdapter;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * The food cart's bar: its icon with the count of foods, and their sum. A tap opens the cart's
 * bottom sheet (when it holds foods) over a dim layer, or closes it; a tap on the dim layer closes
 * it too. Its children come from the layout: tv_car_icon, tv_car_count, tv_car_sum.
 */
public class ShopCarView extends LinearLayout {
    public View carIcon;
    private TextView countText;
    private TextView sumText;
    private BottomSheetBehavior sheet;
    private ShopCarAdapter adapter;
    private View blackView;

    public ShopCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation is done, not in the constructor.
        carIcon = findViewById(R.id.tv_car_icon);
        countText = (TextView) findViewById(R.id.tv_car_count);
        sumText = (TextView) findViewById(R.id.tv_car_sum);
        // This uses sheet, adapter and blackView from setup, which must run before the first tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    close();
                } else if (adapter.getItemCount() > 0) {
                    sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    blackView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setup(BottomSheetBehavior sheet, ShopCarAdapter adapter, View blackView) {
        this.sheet = sheet;
        this.adapter = adapter;
        this.blackView = blackView;
        blackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The dim layer follows the sheet. It hides whenever the sheet is collapsed or hidden by
        // any means, a drag included, not only through close().
        sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    ShopCarView.this.blackView.setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * This hides the dim layer at once instead of waiting for the state callback.
     */
    private void close() {
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        blackView.setVisibility(GONE);
    }

    /** The count on the icon; an emptied cart closes the sheet. */
    public void updateCount(int count) {
        TextStyleUtil.showBadge(countText, count);
        // Only an open sheet is closed; a collapsed one is left as is.
        if (count == 0 && sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            close();
        }
    }

    public void updateSumPrice(BigDecimal sum) {
        // A null sum shows as 0.
        TextStyleUtil.setPriceText(sumText, StringUtils.formatPrice(sum == null ? "0" : sum.toPlainString()));
    }
}
