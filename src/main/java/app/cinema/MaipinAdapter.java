/*
 * Lists the add-on goods of a ticket order with picture, name, price and chosen quantity, and lets
 * minus and plus change that quantity. Each step goes through change(). It updates the item's
 * count, adds the step to OrderConfirmActivity.moreMaipinCount, adds the step times the unit price
 * to maipinPrice through MoreActivity.add, redraws the list and then refreshes MoreActivity's
 * total. The unit price comes from priceOf, which reads isMember. For maipinPrice to return to its
 * start, isMember must be the same for a plus and the minus that undoes it.
 */
package app.cinema;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.activity.MoreActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;

import java.util.List;

import app.order.payment.ImageLoader2;
import app.order.payment.StringUtils;
import common.PriceFormatter;

/**
 * The goods offered with a ticket order, each with its price (member price for members) and "-" /
 * "+" around the quantity chosen. A change goes into the item, OrderConfirmActivity's
 * moreMaipinCount and maipinPrice, and the total on MoreActivity. An item that may not be sold
 * beyond its inventory stops there.
 */
public class MaipinAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<maipinInfo> list;
    /**
     * Public. It is read on every bind and every change, and not stored per item.
     */
    public boolean isMember;

    public MaipinAdapter(Activity activity, List<maipinInfo> list, int mode) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String priceOf(maipinInfo item) {
        // The member price is used only for members, and only when it is non-empty; otherwise the
        // non-member price applies.
        return isMember && StringUtils.isNotEmpty(item.member_price) ? item.member_price : item.nonmember_price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_maipin, parent, false);
        final maipinInfo item = list.get(position);
        ImageLoader2.load(item.getPicUrl(), (ImageView) view.findViewById(R.id.maipin_image), R.drawable.querendingdan_maipin_1);
        ((TextView) view.findViewById(R.id.maipin_name)).setText(item.getMaipinNameStr());
        ((TextView) view.findViewById(R.id.maipin_price)).setText("¥" + StringUtils.formatPrice(priceOf(item)));
        ((TextView) view.findViewById(R.id.maipin_count)).setText(String.valueOf(item.getMaipinShu()));
        view.findViewById(R.id.maipin_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 0, so a count never goes negative.
                if (item.getMaipinShu() > 0) {
                    change(item, -1);
                }
            }
        });
        view.findViewById(R.id.maipin_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of "1" allows selling past the stock. Otherwise plus stops when the count
                // reaches goods_inventory; for example, an inventory of 2 allows counts 0, 1 and
                // 2.
                if ("1".equals(item.getOver_inventory_sell_flag())
                        || item.getMaipinShu() < PriceFormatter.toInt(item.getGoods_inventory())) {
                    change(item, 1);
                }
            }
        });
        return view;
    }

    private void change(maipinInfo item, int by) {
        item.setMaipinShu(item.getMaipinShu() + by);
        OrderConfirmActivity.moreMaipinCount += by;
        // With a price of 12.5, one plus adds 12.5 and one minus takes it away again.
        OrderConfirmActivity.maipinPrice = MoreActivity.add(OrderConfirmActivity.maipinPrice,
                by * StringUtils.toDouble(priceOf(item)));
        notifyDataSetChanged();
        // This runs after the statics are updated, so the total reads the new values.
        MoreActivity.updateTotalPrice();
    }
}
