/*
 * A single shared instance that passes a URL to ImageLoader2.preloadImage and hands the picture to
 * the caller's callback when a response carries a bitmap.
 */
package download;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.order.payment.ImageLoader2;
import callback.ImageRequestCallback;

/**
 * Downloads pictures ahead of use (the splash image) into the picture cache.
 */
public class ImageDownloader {
    private static final ImageDownloader INSTANCE = new ImageDownloader();

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    public void load(final String url, final ImageRequestCallback callback) {
        ImageLoader2.preloadImage(url, new ImageLoader2.ImageLoadCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Responses without a bitmap are skipped, so the callback only ever receives a
                // non-null picture. A null callback makes the call a plain preload.
                if (callback != null && response.getBitmap() != null) {
                    callback.onImageLoaded(url, response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
