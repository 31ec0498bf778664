/*
 * Feeds FoodBean goods to an AdapterView through BaseAdapter. getView reuses convertView when one
 * is given, otherwise inflates shop_goods_item, then fills the name, the formatted and coloured
 * price, and the picture. Item ids are positions. The context field is protected so that
 * subclasses such as ShopListAdapter can use it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;

import java.util.List;

import app.order.payment.ImageLoader2;
import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * The mall goods as rows: picture, name and price. The list is kept by reference.
 */
public class GoodsListAdapter extends BaseAdapter {
    protected final Context context;
    private final List<FoodBean> goods;

    public GoodsListAdapter(Context context, List<FoodBean> goods) {
        this.context = context;
        this.goods = goods;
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
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout but still shows the old item's values, so every
        // view below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_goods_item, parent, false);
        }
        FoodBean bean = goods.get(position);
        ((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(bean.name);
        TextView priceText = (TextView) convertView.findViewById(R.id.tv_goods_price);
        TextStyleUtil.setPriceText(priceText, StringUtils.formatPrice(bean.price));
        ColorUtil.applyTextColor(priceText, 11);
        ImageLoader2.load(bean.pic, (ImageView) convertView.findViewById(R.id.iv_goods_pic), R.drawable.home_poster_image);
        return convertView;
    }
}
