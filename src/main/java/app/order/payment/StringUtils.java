package app.order.payment;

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
            // Null throws a NullPointerException, which is caught as a RuntimeException, so null,
            // "" and "abc" all give 0.
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        // Truncates toward zero: "12.9" gives 12 and "-1.5" gives -1.
        return (long) toDouble(text);
    }

    public static float toFloat(String text) {
        return (float) toDouble(text);
    }

    /** A time "yyyy-MM-dd HH:mm:ss" without its seconds; other text as it is. */
    public static String formatTime(String time) {
        // Only the exact 19-character form is cut, keeping the first 16 characters, up to the
        // minutes.
        return time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? time.substring(0, 16) : time;
    }

    /**
     * A money amount without trailing zeros ("35.50" gives "35.5", "20.00" gives "20"); text that
     * is no number is returned as it is.
     */
    public static String formatPrice(String price) {
        if (isEmpty(price)) {
            // Null or empty text shows as "0".
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            // "20.00" strips to 2E+1, and toPlainString turns it back into "20". Zero is forced to
            // "0", because stripping "0.00" can keep its scale.
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
