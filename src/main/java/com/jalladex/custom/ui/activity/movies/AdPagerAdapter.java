/*
 * Backs a ViewPager carousel of adverts with one full-size ImageView per advert, built in
 * instantiateItem and removed in destroyItem. Each image loads from the advert's URL with a
 * placeholder drawable, and a tap goes through openAdvert: jump type "1" opens login or page "1"
 * depending on whether the app holds a token, and otherwise a non-empty advert URL opens as a
 * promotion page.
 */
package com.jalladex.custom.ui.activity.movies;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;

import app.order.payment.ImageLoader2;
import app.order.payment.Navigator;
import common.DisplayUtils;

import java.util.ArrayList;

/**
 * <p>首页广告轮播</p>
 * One page per advert; a tap opens the advert the way the single home banner does.
 */
public class AdPagerAdapter extends PagerAdapter {

    private ArrayList<Advert> adverts;
    private Activity activity;
    private int pagePaddingPx;

    /**
     * @param pagePaddingDp the gap in dp left around each advert image inside its page
     */
    public AdPagerAdapter(ArrayList<Advert> adverts, Activity activity, int pagePaddingDp) {
        // A null list becomes an empty one, so getCount and get never meet null.
        this.adverts = adverts == null ? new ArrayList<Advert>() : adverts;
        this.activity = activity;
        // Converted to pixels once, so every page gets the same padding.
        this.pagePaddingPx = DisplayUtils.dp2px(activity, pagePaddingDp);
    }

    @Override
    public int getCount() {
        return adverts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Advert advert = adverts.get(position);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setPadding(pagePaddingPx, pagePaddingPx, pagePaddingPx, pagePaddingPx);
        // The placeholder drawable shows until the advert image loads.
        ImageLoader2.load(advert.advert_img_url, image, R.drawable.home_ad_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvert(advert);
            }
        });
        // The pager expects instantiateItem to add the view to the container itself.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void openAdvert(Advert advert) {
        if (advert == null) {
            return;
        }
        //是否需要跳转到登陆界面
        if ("1".equals(advert.jump_type)) {
            // Without a token the user goes to login; with one, page "1" opens directly.
            if (LYAppContext.getInstance().isTokenEmpty()) {
                Navigator.openLogin(activity, false, "15");
            } else {
                Navigator.openPage(activity, "1");
            }
        } else if (!TextUtils.isEmpty(advert.advert_url)) {
            // An advert with neither jump type "1" nor a URL does nothing on tap.
            PromotionData data = new PromotionData();
            data.promotion_url = advert.advert_url;
            data.share = advert.share;
            data.type = 4;
            Navigator.openPromotion(activity, data);
        }
    }
}
