/*
 * Backs the RecyclerView of the food cart sheet with a FoodBean list and small mutators. Each
 * mutator changes the list and sends the matching RecyclerView notification, so row animations
 * line up with the data. Each row shows the name, the formatted price and an AddWidget bound to
 * the listener obtained by casting the context. getFoods hands out the live list, so edits made
 * through it bypass these notifications.
 */
package app.cinema;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.ui.widget.AddWidget;

import java.util.List;

import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * The rows of the food cart's sheet: name, price and the count widget. The list is kept by
 * reference; the context is the count widgets' listener.
 */
public class ShopCarAdapter extends RecyclerView.Adapter<ShopCarAdapter.Holder> {
    private List<FoodBean> foods;
    private final Context context;
    private final AddWidget.OnAddClickListener listener;

    public ShopCarAdapter(List<FoodBean> foods, Context context) {
        this.foods = foods;
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // AddWidget.OnAddClickListener.
        this.listener = (AddWidget.OnAddClickListener) context;
    }

    public List<FoodBean> getFoods() {
        return foods;
    }

    public void setFoods(List<FoodBean> foods) {
        this.foods = foods;
        // A whole new list replaces the reference, and every row is redrawn.
        notifyDataSetChanged();
    }

    public void updateFood(int position, FoodBean bean) {
        // The position must be between 0 and size-1, or List.set throws.
        foods.set(position, bean);
        notifyItemChanged(position);
    }

    public void removeFood(int position) {
        foods.remove(position);
        // Removing an item shifts later positions down by one; notifyItemRemoved tells
        // RecyclerView to shift its rows the same way.
        notifyItemRemoved(position);
    }

    public void addFood(FoodBean bean) {
        foods.add(bean);
        // The new bean is appended last, so its index after the add is size-1.
        notifyItemInserted(foods.size() - 1);
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.shop_car_food_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FoodBean bean = foods.get(position);
        holder.nameText.setText(bean.name);
        TextStyleUtil.setPriceText(holder.priceText, StringUtils.formatPrice(bean.price));
        holder.addWidget.bindData(listener, bean);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView priceText;
        final AddWidget addWidget;

        Holder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            addWidget = (AddWidget) view.findViewById(R.id.aw_count);
            ColorUtil.applyTextColor(priceText, 11);
        }
    }
}
