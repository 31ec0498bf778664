package app.order.payment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtil;

/**
 * Text and card-face styles: a coloured part of a text, and the face of an online card.
 */
public class TextStyleUtil {

    /** Shows text with the characters from start to end in color. */
    public static void highlightText(TextView view, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /**
     * An online card's face: the card in its colour ("#rrggbb", the card colour of the palette when
     * it has none), rounded, with the level text light on it.
     */
    public static void applyCardStyle(TextView levelView, View card, String typeId, String cardColor) {
        int color = ColorUtil.getColor(23);
        try {
            color = Color.parseColor(cardColor);
        } catch (RuntimeException e) {
            // no colour of its own
        }
        GradientDrawable face = new GradientDrawable();
        face.setColor(color);
        face.setCornerRadius(12 * card.getResources().getDisplayMetrics().density);
        card.setBackgroundDrawable(face);
        levelView.setTextColor(ColorUtil.getColor(13));
    }
}
