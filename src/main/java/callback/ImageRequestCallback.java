package callback;

import android.graphics.Bitmap;

/**
 * Hears that a downloaded picture is ready.
 */
public interface ImageRequestCallback {
    /**
     * Gets the requested url with its bitmap, so one callback can tell several downloads apart.
     */
    void onImageLoaded(String url, Bitmap bitmap);
}
