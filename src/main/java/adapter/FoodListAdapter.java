/*
 * Binds a list of FoodBean to a RecyclerView of food rows. onCreateViewHolder inflates
 * shop_food_item, and Holder looks up its views once. onBindViewHolder fills the name, formatted
 * price, picture and AddWidget for each position. The list is shared by reference through the
 * public foods field, so changes the caller makes show only after a notify call. clear() zeroes
 * every bean's select count and redraws all rows.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.ui.widget.AddWidget;

import java.util.List;

import app.order.payment.ImageLoader2;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * The foods of the food page, all types one after another: picture, name, price and the count
 * widget.
 */
public class FoodListAdapter extends RecyclerView.Adapter<FoodListAdapter.Holder> {
    /**
     * Public and kept by reference. Its size is the item count, so anyone who changes it must
     * notify the adapter afterwards.
     */
    public List<FoodBean> foods;
    private final Context context;
    private final AddWidget.OnAddClickListener listener;

    public FoodListAdapter(Context context, List<FoodBean> foods, AddWidget.OnAddClickListener listener) {
        this.context = context;
        this.foods = foods;
        this.listener = listener;
    }

    /** No food chosen any more. */
    public void clear() {
        // The counts are reset in the beans themselves, so any other list holding the same
        // FoodBean objects sees zero too.
        for (FoodBean bean : foods) {
            bean.setSelectCount(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.shop_food_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FoodBean bean = foods.get(position);
        holder.nameText.setText(bean.name);
        TextStyleUtil.setPriceText(holder.priceText, StringUtils.formatPrice(bean.price));
        // The placeholder shows until the picture arrives, and it stays if pic is empty, since
        // ImageLoader2.load returns early for an empty URL.
        ImageLoader2.load(bean.pic, holder.picImage, R.drawable.home_poster_image);
        // The widget gets the adapter's listener and this row's bean, so its taps are reported to
        // the listener given to the constructor.
        holder.addWidget.bindData(listener, bean);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picImage;
        final TextView nameText;
        final TextView priceText;
        final AddWidget addWidget;

        Holder(View view) {
            super(view);
            picImage = (ImageView) view.findViewById(R.id.iv_food_pic);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            addWidget = (AddWidget) view.findViewById(R.id.aw_count);
            // The price colour does not depend on the item, so it is set once per holder rather
            // than on every bind.
            ColorUtil.applyTextColor(priceText, 11);
        }
    }
}
