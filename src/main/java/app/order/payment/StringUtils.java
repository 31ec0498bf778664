package app.order.payment;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The number in the text, 0 when there is none. */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        return (long) toDouble(text);
    }

    public static float toFloat(String text) {
        return (float) toDouble(text);
    }

    /** The text with the characters from start to end smaller (a currency sign before a price). */
    public static CharSequence styleRange(String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * A money amount without trailing zeros ("35.50" gives "35.5", "20.00" gives "20"); text that
     * is no number is returned as it is.
     */
    public static String formatPrice(String price) {
        if (isEmpty(price)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
