/*
 * Extends the goods adapter so that each row, once the parent has filled it, opens the detail page
 * for its goods by id through Navigator.
 */
package app.cinema;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.entity.FoodBean;

import java.util.List;

import adapter.GoodsListAdapter;
import app.order.payment.Navigator;

/**
 * The mall's goods grid: the rows of GoodsListAdapter, each opening its goods' detail.
 */
public class ShopListAdapter extends GoodsListAdapter {

    public ShopListAdapter(Context context, List<FoodBean> goods) {
        super(context, goods);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set on every getView call and replaces the old one on a recycled row, so
        // it always uses the current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startShopDetails(context, getItem(position).id);
            }
        });
        return view;
    }
}
