/*
 * Inflates the header layout once and keeps its views, so a list can add headerView and callers
 * can set the cinema name and goods title directly. setTypes rebuilds the category row from a
 * TypeBean list; each item shows its name and icon and opens the category screen with its id and
 * name when tapped.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.TypeBean;

import java.util.List;

import app.order.payment.ImageLoader2;
import app.order.payment.Navigator;

/**
 * The head of the mall grid: the cinema's name, the goods categories (a tap opens the
 * category's list) and the title over the goods.
 */
public class ShopListHeader {
    public final View headerView;
    public final TextView cinemaNameText;
    public final View goodsTitle;
    private final Activity activity;
    private final LinearLayout typesLayout;

    public ShopListHeader(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so layout params come from whatever list the header is later
        // added to.
        headerView = LayoutInflater.from(activity).inflate(R.layout.shop_list_header, null);
        cinemaNameText = (TextView) headerView.findViewById(R.id.tv_cinema_name);
        goodsTitle = headerView.findViewById(R.id.tv_goods_title);
        typesLayout = (LinearLayout) headerView.findViewById(R.id.ll_goods_types);
    }

    public void setTypes(List<TypeBean> types) {
        // Clearing first lets setTypes be called again without duplicate items; null leaves the
        // row empty.
        typesLayout.removeAllViews();
        if (types == null) {
            return;
        }
        for (final TypeBean type : types) {
            // Passing the parent with attachToRoot false gives the item LinearLayout params
            // without adding it; it is added at the end of the loop.
            View item = LayoutInflater.from(activity).inflate(R.layout.shop_list_type_item, typesLayout, false);
            ((TextView) item.findViewById(R.id.tv_type_name)).setText(type.name);
            ImageLoader2.load(type.icon, (ImageView) item.findViewById(R.id.iv_type_icon), R.drawable.home_poster_image);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is captured per pass of the loop, so each item opens its own category.
                    Navigator.startShopCategory(activity, type.id, type.name);
                }
            });
            typesLayout.addView(item);
        }
    }
}
