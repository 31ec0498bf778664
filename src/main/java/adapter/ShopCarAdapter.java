/*
 * Shows cart lines in a list and turns taps on the check box, plus and minus into calls on the
 * OnGoodsChangeListener, which the constructor gets by casting the context. getView styles the
 * minus, plus and count backgrounds only when it inflates a row. It then binds the check state,
 * name, price and count, and puts one shared click listener on the three controls. Plus is passed
 * on only while the bean reports it can add. Minus reports a decrease while the count is above
 * one; otherwise it posts MSG_DELETE with the bean to the handler, and the handler's owner
 * decides.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;

import java.util.List;

import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * The lines of the goods cart: a check mark (in the total or not), name, price, and minus, count
 * and plus. Plus stops at the stock; minus on the last one asks the handler (message 100, the
 * line in obj) to confirm deleting the line. The context is the OnGoodsChangeListener.
 */
public class ShopCarAdapter extends BaseAdapter {
    /**
     * The message's obj is the FoodBean whose line would be deleted.
     */
    public static final int MSG_DELETE = 100;

    public interface OnGoodsChangeListener {
        void onGoodsDecrease(FoodBean bean);

        void onGoodsIncrease(FoodBean bean);

        /** The line's check mark was tapped. */
        void onGoodsSelectToggled(FoodBean bean);
    }

    private final List<FoodBean> goods;
    private final Context context;
    private final OnGoodsChangeListener listener;
    private final Handler handler;

    public ShopCarAdapter(List<FoodBean> goods, Context context, Handler handler) {
        this.goods = goods;
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // OnGoodsChangeListener.
        this.listener = (OnGoodsChangeListener) context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public FoodBean getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_goods_car_item, parent, false);
            // The backgrounds come from the colour factory and stay with the row when it is
            // recycled, so they are set only when the row is inflated.
            convertView.findViewById(R.id.tv_minus).setBackgroundDrawable(ColorUtil.getDrawableFactory().getMinusBackground());
            convertView.findViewById(R.id.tv_plus).setBackgroundDrawable(ColorUtil.getDrawableFactory().getPlusBackground());
            convertView.findViewById(R.id.tv_count).setBackgroundDrawable(ColorUtil.getDrawableFactory().getCountBackground());
        }
        final FoodBean bean = goods.get(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_select);
        // This is reset on every bind because a recycled row keeps the check state of the line it
        // showed before.
        check.setChecked(bean.isSelected);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.name);
        TextView priceText = (TextView) convertView.findViewById(R.id.tv_price);
        TextStyleUtil.setPriceText(priceText, StringUtils.formatPrice(bean.price));
        ColorUtil.applyTextColor(priceText, 11);
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(bean.getSelectCount()));
        // A fresh listener is made on each bind and captures this row's bean, so a recycled row
        // never acts on an old line.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cb_select) {
                    listener.onGoodsSelectToggled(bean);
                } else if (v.getId() == R.id.tv_plus) {
                    if (bean.isCanAdd()) {
                        listener.onGoodsIncrease(bean);
                    }
                } else if (bean.getSelectCount() > 1) {
                    listener.onGoodsDecrease(bean);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_DELETE, bean));
                }
            }
        };
        check.setOnClickListener(click);
        convertView.findViewById(R.id.tv_plus).setOnClickListener(click);
        convertView.findViewById(R.id.tv_minus).setOnClickListener(click);
        return convertView;
    }
}
