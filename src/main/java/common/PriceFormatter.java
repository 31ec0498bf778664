package common;

/**
 * Lenient number parsing for server strings.
 */
public class PriceFormatter {

    /** The integer in the text, 0 when there is none. */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
