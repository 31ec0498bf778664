/*
 * Feeds a ViewPager one centre-cropped ImageView per picture URL. instantiateItem builds the view,
 * adds it to the container and returns it as the page key. isViewFromObject compares that key by
 * identity, and destroyItem removes the view again.
 */
package app.cinema;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.R;

import java.util.List;

import app.order.payment.ImageLoader2;

/**
 * The pictures of a goods item or food, one page each; no list means no pages.
 */
public class FoodDetailPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> pictures;

    public FoodDetailPagerAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each page loads its picture anew when it is instantiated, so revisiting a page depends
        // on ImageLoader2's memory cache.
        ImageLoader2.load(pictures.get(position), image, R.drawable.home_poster_image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
