package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;

/**
 * The count of a food with its minus and plus: plus raises it while stock lasts, minus lowers it
 * (minus and count show from 1 on). The listener hears each change after the food's count is set.
 */
public class AddWidget extends LinearLayout implements View.OnClickListener {

    public interface OnAddClickListener {
        /** Plus raised the food's count; view is the plus button, where the fly-to-cart dot starts. */
        void onAddClick(View view, FoodBean bean);

        /** Minus lowered the food's count. */
        void onCountChanged(FoodBean bean);
    }

    private final TextView minusButton;
    private final TextView countText;
    private final TextView plusButton;
    private OnAddClickListener listener;
    private FoodBean bean;

    public AddWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_widget, this, true);
        minusButton = (TextView) findViewById(R.id.tv_add_minus);
        countText = (TextView) findViewById(R.id.tv_add_count);
        plusButton = (TextView) findViewById(R.id.tv_add_plus);
        minusButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().getMinusBackground());
        plusButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().getPlusBackground());
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
    }

    /**
     * Must run before any click: onClick uses bean and listener without a null check.
     */
    public void bindData(OnAddClickListener listener, FoodBean bean) {
        this.listener = listener;
        this.bean = bean;
        long count = bean.getSelectCount();
        // INVISIBLE, not GONE, keeps their space, so plus stays in place when the count is 0.
        minusButton.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
        countText.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
        countText.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        if (v == plusButton) {
            if (bean.isCanAdd()) {
                // The count rises only while isCanAdd allows it; the views are rebound before the
                // listener hears.
                bean.setSelectCount(bean.getSelectCount() + 1);
                bindData(listener, bean);
                listener.onAddClick(v, bean);
            }
        } else if (bean.getSelectCount() > 0) {
            // Any click other than plus is the minus; the count never drops below 0.
            bean.setSelectCount(bean.getSelectCount() - 1);
            bindData(listener, bean);
            listener.onCountChanged(bean);
        }
    }
}
