package common;

import java.math.BigDecimal;

import app.order.payment.StringUtils;

/**
 * Lenient number parsing for server strings.
 */
public class PriceFormatter {

    /** The product of two amounts (a count and a price, say); text that is no number counts 0. */
    public static BigDecimal multiply(String a, String b) {
        // Null or non-numeric text throws a RuntimeException, caught below, so the product is then
        // zero.
        try {
            return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim()));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The integer in the text, 0 when there is none. */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal text is cut toward zero: "2.9" gives 2 and "-2.9" gives -2.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** The sum of two amounts, as StringUtils.formatPrice shows it. */
    public static String add(String a, String b) {
        // Unlike the two methods above, this one throws on null text or text that is no number.
        return StringUtils.formatPrice(new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString());
    }
}
