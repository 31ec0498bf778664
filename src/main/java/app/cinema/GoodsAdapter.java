/*
 * Runs a ListView of goods whose quantities change with plus and minus buttons, and keeps a
 * running float total of price times quantity. Counts are kept in a map keyed by goods_id,
 * separate from the goods list. Each button click changes that map and the total, reports the new
 * total to the TotalChangeListener and redraws the list. The read-only constructor turns order
 * lines into Goods and shows their fixed quantities without buttons. buildOrderJson writes the
 * chosen counts back into the Goods and serializes the positive ones, and restoreCounts loads
 * earlier quantities into the map and the total.
 */
package app.cinema;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.Goods;
import com.jalladex.custom.net.entity.OrderGoods;

import app.order.payment.ImageLoader2;
import app.order.payment.JsonUtils;
import app.order.payment.StringUtils;
import common.PriceFormatter;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for displaying goods items.
 * Handles quantity selection (+/- buttons) and calculates the running total price.
 */
public class GoodsAdapter extends BaseAdapter {

    private List<Goods> goods;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept up to date one step at a time by clicks and restoreCounts and never recomputed from
     * counts; setGoods does not reset it.
     */
    private float total = 0;
    /** Holds selected quantities; key = goods_id, value = count */
    private HashMap<String, Integer> counts;
    private TotalChangeListener totalListener;
    /** An order's goods: counts shown as they are, no +/-. */
    private boolean readOnly;
    /**
     * Shared by the plus and minus buttons of every row; bind sets each button's tag to its Goods,
     * so the click knows which item to change.
     */
    private View.OnClickListener countClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Goods goods = (Goods) view.getTag();
            Integer count = counts.get(goods.goods_id);
            if (view.getId() == R.id.list_item_goods_minus) {
                // Pressing minus at zero, or on an item never added, shows a toast and leaves the
                // count and total as they are, but the listener is still called and the list
                // redrawn.
                if (count == null || count == 0) {
                    ToastUtil.show(context, R.string.goods_less_than_zero);
                } else {
                    counts.put(goods.goods_id, count - 1);
                    // The price string is parsed again on every click; a price that is not a
                    // number throws NumberFormatException here.
                    total -= Float.valueOf(goods.goods_price);
                }
            } else if (view.getId() == R.id.list_item_goods_plus) {
                if (count == null) {
                    counts.put(goods.goods_id, 1);
                } else {
                    counts.put(goods.goods_id, count + 1);
                }
                total += Float.valueOf(goods.goods_price);
            }

            if (totalListener != null) {
                totalListener.onTotalChanged(total);
            }
            // Redraws the rows so each count text shows the new value from counts.
            notifyDataSetChanged();
        }
    };

    public GoodsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        goods = new ArrayList<Goods>();
        counts = new HashMap<String, Integer>();
    }

    /** The goods lines of an order, read-only; grouped (lines sorted by pickup code) shows the same. */
    public GoodsAdapter(Context context, List<OrderGoods> orderGoods, boolean grouped) {
        // Each order line is copied into a new Goods, with num parsed from the line's text; counts
        // stays empty, so buildOrderJson on this adapter returns an empty list.
        this(context);
        readOnly = true;
        for (OrderGoods line : orderGoods) {
            Goods g = new Goods();
            g.goods_id = line.goods_id;
            g.goods_name = line.name;
            g.goods_price = line.price;
            g.img_url = line.pic;
            g.num = PriceFormatter.toInt(line.num);
            goods.add(g);
        }
    }

    public void setTotalListener(TotalChangeListener totalListener) {
        this.totalListener = totalListener;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        // A new row is inflated only when there is no convertView to reuse; the holder travels as
        // the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_goods, parent, false);
            holder = new GoodsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        holder.bind(goods.get(position));
        return convertView;
    }

    public void setGoods(List<Goods> goods) {
        // Replaces the list without redrawing; counts keyed by goods_id stay, so an item that
        // comes back with the same id keeps its quantity.
        this.goods = goods;
    }

    /**
     * Each chosen Goods gets its num field overwritten with the selected count, which changes the
     * objects held in the list, and only counts above zero are included.
     */
    public String buildOrderJson() {
        List<OrderGoods> list = new ArrayList<OrderGoods>();
        for (Goods g : goods) {
            Integer count = counts.get(g.goods_id);
            if (count != null && count > 0) {
                g.num = count;
                list.add(new OrderGoods(g));
            }
        }
        return JsonUtils.toJson(list);
    }

    /**
     * Adds to the existing total and does not reset it first, so each item adds price times num;
     * for example, price "12.5" with num 2 adds 25. The listener must be set before this call to
     * hear the result.
     */
    public void restoreCounts(List<Goods> data) {
        for (Goods g : data) {
            if (g.num > 0) {
                counts.put(g.goods_id, g.num);
                total += Float.valueOf(g.goods_price) * g.num;
            }
        }
        if (null != totalListener) {
            totalListener.onTotalChanged(total);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold itemView and its child views; the BaseAdapter
     * keeps it in the row's tag.
     */
    private class GoodsViewHolder extends RecyclerView.ViewHolder {

        ImageView goodsImage;
        TextView nameText;
        TextView contentText;
        TextView priceText;
        TextView unitText;
        TextView countText;
        ImageView minusButton;
        ImageView plusButton;
        View dividerView;

        public GoodsViewHolder(View contentView) {
            super(contentView);
            goodsImage = (ImageView) contentView.findViewById(R.id.list_item_goods_img);
            nameText = (TextView) contentView.findViewById(R.id.list_item_goods_name);
            contentText = (TextView) contentView.findViewById(R.id.list_item_goods_content);
            minusButton = (ImageView) contentView.findViewById(R.id.list_item_goods_minus);
            plusButton = (ImageView) contentView.findViewById(R.id.list_item_goods_plus);
            countText = (TextView) contentView.findViewById(R.id.list_item_goods_count);
            priceText = (TextView) contentView.findViewById(R.id.list_item_goods_price);
            unitText = (TextView) contentView.findViewById(R.id.list_item_goods_unit);
            dividerView = contentView.findViewById(R.id.list_item_goods_divider);

            applyTheme();
        }

        private void applyTheme() {
            itemView.setBackgroundColor(ColorUtil.getColor(1));
            nameText.setTextColor(ColorUtil.getTextColor());
            contentText.setTextColor(ColorUtil.getTextColor());
            countText.setTextColor(ColorUtil.getTextColor());
            priceText.setTextColor(ColorUtil.getColor(11));
            unitText.setTextColor(ColorUtil.getColor(11));
            ColorUtil.applyTextColor(countText, 12);
            ColorUtil.applyDividerColor(dividerView);

            countText.setBackgroundDrawable(ColorUtil.getDrawableFactory().getCountBackground());
            minusButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().getMinusBackground());
            plusButton.setBackgroundDrawable(ColorUtil.getDrawableFactory().getPlusBackground());
        }

        public void bind(Goods goods) {
            nameText.setText(goods.goods_name);
            priceText.setText(StringUtils.formatPrice(goods.goods_price));
            ImageLoader2.load(goods.img_url, goodsImage, R.drawable.home_poster_image);
            // Read-only rows hide both buttons and show "x" plus the stored num, returning before
            // any listener or tag is set.
            if (readOnly) {
                plusButton.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
                countText.setText("x" + goods.num);
                return;
            }
            plusButton.setOnClickListener(countClickListener);
            minusButton.setOnClickListener(countClickListener);
            // Tags are set again on every bind because a reused row may now show a different item.
            plusButton.setTag(goods);
            minusButton.setTag(goods);
            Integer count = counts.get(goods.goods_id);
            countText.setText(count == null ? "0" : String.valueOf(count));
        }

    }

    public interface TotalChangeListener {

        public void onTotalChanged(float newTotal);
    }
}
