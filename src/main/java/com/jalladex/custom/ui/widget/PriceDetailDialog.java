/*
 * Builds a dialog body from a layout, adds one row per ExtraInfo with a name and a price in yuan,
 * then fills the formatted total and a refund notice shown only when it is non-empty. Every row
 * takes its amount from row.label, and row.extra picks how the name is written.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.ExtraInfo;

import java.util.List;

import app.order.payment.StringUtils;

/**
 * The price of an order line by line: each row by its extra code (1 tickets of a seat area, 2 a
 * snack, 3 the coupon subsidy, 4 the handling fee, 5 the service fee), the total, and the refund
 * notice when there is one.
 */
public class PriceDetailDialog extends Dialog {

    /**
     * rows must be non-null; an empty list leaves only the total and the notice.
     */
    public PriceDetailDialog(Activity activity, int type, List<ExtraInfo> rows, String totalPrice, String refundNotice) {
        super(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_price_detail, null);
        LinearLayout rowsLayout = (LinearLayout) content.findViewById(R.id.price_detail_rows);
        for (ExtraInfo row : rows) {
            View line = LayoutInflater.from(activity).inflate(R.layout.list_item_price_detail, rowsLayout, false);
            // The price is formatted once for every row; the subsidy case then adds a leading
            // minus, turning "¥" plus the amount into "-¥" plus the amount.
            String name, price = "¥" + StringUtils.formatPrice(row.label);
            if ("1".equals(row.extra)) {
                // key is followed by value and the ticket counter 张.
                name = row.key + " " + row.value + "张";
            } else if ("2".equals(row.extra)) {
                name = row.key + " ×" + row.value;
            } else if ("3".equals(row.extra)) {
                name = activity.getString(R.string.price_detail_subsidy);
                price = "-" + price;
            } else if ("4".equals(row.extra)) {
                name = activity.getString(R.string.price_detail_fee);
            } else {
                name = activity.getString(R.string.price_detail_service_fee);
            }
            ((TextView) line.findViewById(R.id.price_detail_name)).setText(name);
            ((TextView) line.findViewById(R.id.price_detail_price)).setText(price);
            rowsLayout.addView(line);
        }
        ((TextView) content.findViewById(R.id.price_detail_total)).setText("¥" + StringUtils.formatPrice(totalPrice));
        TextView notice = (TextView) content.findViewById(R.id.price_detail_notice);
        notice.setText(refundNotice);
        notice.setVisibility(StringUtils.isEmpty(refundNotice) ? View.GONE : View.VISIBLE);
        // The content is set only after every row, the total and the notice are filled.
        setContentView(content);
    }
}
