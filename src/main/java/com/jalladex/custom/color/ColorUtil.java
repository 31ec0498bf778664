package com.jalladex.custom.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.application.LYAppContext;

/**
 * Colours and styles of the app's theme. Palette indices: 0 title bar, 1 page background,
 * 2 strip background, 3 main text, 4 second text, 7 disabled grey, 11 price, 12 theme (buttons),
 * 13 text on dark, 14 hint grey, 15 title text, 16 divider, 20 money, 22 notice background,
 * 23 card, 26 spending.
 */
public class ColorUtil {
    private static final DrawableFactory FACTORY = new DrawableFactory();

    public static int getColor(int index) {
        // Needs LYAppContext and its colorManager to be set up.
        return LYAppContext.getInstance().colorManager.getColor(index);
    }

    public static int getTextColor() {
        return getColor(3);
    }

    public static void applyTextColor(TextView view, int index) {
        view.setTextColor(getColor(index));
    }

    public static void applyTextSize(TextView view, int sp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** The view's background in palette colour index. */
    public static void applyThemeBackground(View view, int index) {
        view.setBackgroundColor(getColor(index));
    }

    /** Main text colour at sizeSp. */
    public static void applyPrimaryText(TextView view, int sizeSp) {
        view.setTextColor(getTextColor());
        // setTextSize without a unit also means sp.
        view.setTextSize(sizeSp);
    }

    /** Second text colour at sizeSp. */
    public static void applySecondaryText(TextView view, int sizeSp) {
        view.setTextColor(getColor(4));
        view.setTextSize(sizeSp);
    }

    public static void applyDividerColor(View view) {
        view.setBackgroundColor(getColor(16));
    }

    /** A small tag: theme-coloured text in a theme-coloured frame. */
    public static void applyTagStyle(TextView view) {
        // Theme colour 12, hollow, with 2dp corners.
        applyButtonStyle(view, 12, true, 2);
    }

    /** A button with a promotion: filled in the money colour. */
    public static void applyPromoButtonStyle(TextView view) {
        // Money colour 20, filled, with white text and 4dp corners.
        applyButtonStyle(view, 20, false, 4);
    }

    public static void applyButtonStyle(TextView view) {
        applyButtonStyle(view, 12, true, 4);
    }

    public static void applyButtonStyle(TextView view, int index) {
        applyButtonStyle(view, index, false, 4);
    }

    /**
     * A button in palette colour index: hollow draws a frame with text in the colour, otherwise
     * the button is filled and its text white. Corners are rounded by cornerDp.
     */
    public static void applyButtonStyle(View view, int index, boolean hollow, int cornerDp) {
        int color = getColor(index);
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable background = FACTORY.createButtonBackground(color, hollow);
        // Converts dp to pixels, replacing the factory's 8px radius: 4dp at density 2 gives 8px.
        background.setCornerRadius(cornerDp * density);
        view.setBackgroundDrawable(background);
        // Only a TextView gets a text colour; other views keep theirs.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(hollow ? color : Color.WHITE);
        }
    }

    public static DrawableFactory getDrawableFactory() {
        return FACTORY;
    }

    public static class DrawableFactory {

        public GradientDrawable createButtonBackground(int color, boolean hollow) {
            GradientDrawable drawable = new GradientDrawable();
            // An 8px default, used as is by the factory's own drawables below.
            drawable.setCornerRadius(8);
            if (hollow) {
                drawable.setColor(Color.TRANSPARENT);
                // Hollow means a transparent fill with a 2px stroke in the colour.
                drawable.setStroke(2, color);
            } else {
                drawable.setColor(color);
            }
            return drawable;
        }

        /** The frame of a goods count. */
        public Drawable getCountBackground() {
            // The count frame uses the divider colour, 16.
            return createButtonBackground(getColor(16), true);
        }

        /** The minus button: a grey frame. */
        public Drawable getMinusBackground() {
            return createButtonBackground(getColor(7), true);
        }

        /** The plus button: filled in the theme colour. */
        public Drawable getPlusBackground() {
            return createButtonBackground(getColor(12), false);
        }

        /** Text colours: the colour, and pressedColor while pressed (0 keeps the colour). */
        public ColorStateList createTextColors(int color, int pressedColor) {
            // States are matched in order, so pressed must come before the empty default set.
            // Swapped, the pressed colour would never show.
            return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{pressedColor == 0 ? color : pressedColor, color});
        }
    }
}
