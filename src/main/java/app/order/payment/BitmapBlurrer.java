/*
 * blur copies the source's pixels as ARGB_8888 and runs three rounds of a horizontal then a
 * vertical box blur, passing the pixels back and forth between two arrays. It then writes the
 * result into a new bitmap and leaves the source unchanged.
 */
package app.order.payment;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur of a bitmap, three passes each way, which comes close to a gaussian blur.
 */
public class BitmapBlurrer {

    public Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.copy(Bitmap.Config.ARGB_8888, false).getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // The radius is split across the three passes and is never below 1; for example, radius 9
        // gives 3 and radius 2 gives 1.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels summed, so edge
                // pixels average fewer neighbours. For example, with r=1 and i=0, pixels 0 and 1
                // are summed and n=2.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel's average before the channels are packed
                // back together.
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
