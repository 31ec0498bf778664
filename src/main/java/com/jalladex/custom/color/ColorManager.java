/*
 * Reads the theme palette's colours once, when constructed, into an int array that getColor then
 * indexes directly.
 */
package com.jalladex.custom.color;

import android.content.Context;
import android.content.res.TypedArray;

import com.jalladex.custom.R;

/**
 * The app's colour palette (res/values/colors.xml, array theme_palette), addressed by index.
 */
public class ColorManager {
    private final int[] palette;

    public ColorManager(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.theme_palette);
        palette = new int[array.length()];
        for (int i = 0; i < palette.length; i++) {
            // An item with no value defined reads as 0.
            palette[i] = array.getColor(i, 0);
        }
        array.recycle();
    }

    public int getColor(int index) {
        // An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
        return palette[index];
    }
}
