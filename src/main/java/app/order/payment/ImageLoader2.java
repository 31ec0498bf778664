/*
 * Wraps Volley's ImageLoader. loader() builds it lazily over HttpClient's queue, with an 8 MB
 * LruCache sized by bitmap bytes, and rebuilds it with a new cache when that queue changes. load
 * shows the placeholder, skips empty URLs, and forwards Volley's answers to a stock ImageView
 * listener and to an optional caller listener. isCached and preloadImage use the same loader, so a
 * later load can serve a preloaded URL from memory.
 */
package app.order.payment;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import net.HttpClient;

/**
 * Loads pictures from their URLs through Volley into ImageViews, with a memory cache.
 */
public class ImageLoader2 {
    private static ImageLoader loader;
    private static RequestQueue loaderQueue;

    public interface ImageLoadCallback extends ImageLoader.ImageListener {
    }

    private static ImageLoader loader() {
        // The loader and its cache belong to HttpClient's queue, which each Application start renews.
        if (loader == null || loaderQueue != HttpClient.getQueue()) {
            loaderQueue = HttpClient.getQueue();
            // The capacity is in bytes (8 * 1024 * 1024 = 8388608), and each entry counts as its
            // getByteCount.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            loader = new ImageLoader(HttpClient.getQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return loader;
    }

    public static void load(String url, ImageView view, int placeholderRes) {
        load(url, view, placeholderRes, null);
    }

    /** Shows the placeholder, then the picture; the listener, if any, hears the answer too. */
    public static void load(String url, final ImageView view, final int placeholderRes, final ImageLoader.ImageListener listener) {
        // The placeholder is set first, so a recycled view never shows its previous picture while
        // loading or when the URL is empty.
        view.setImageResource(placeholderRes);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The placeholder serves as both the default image and the error image.
        final ImageLoader.ImageListener show = ImageLoader.getImageListener(view, placeholderRes, placeholderRes);
        loader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                show.onResponse(response, isImmediate);
                // Volley calls onResponse at once with a null bitmap when nothing is cached. That
                // call is not passed on, so the caller hears only about a real picture or the
                // later network answer.
                if (listener != null && (response.getBitmap() != null || !isImmediate)) {
                    listener.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                show.onErrorResponse(error);
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
    }

    public static boolean isCached(String url) {
        // Width and height of 0 ask for the picture at full size, which matches the cache key that
        // get(url, listener) uses.
        return StringUtils.isNotEmpty(url) && loader().isCached(url, 0, 0);
    }

    /** Fetches a picture into the cache without showing it. */
    public static void preloadImage(String url, ImageLoadCallback callback) {
        if (StringUtils.isNotEmpty(url)) {
            loader().get(url, callback);
        }
    }
}
