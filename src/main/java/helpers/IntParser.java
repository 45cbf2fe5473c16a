/*
 * Two static helpers that never throw on bad text: one returns a fallback, the other a boolean.
 */
package helpers;

/** Lenient parsing of the numbers the server sends as text. */
public class IntParser {

    /** The integer in s, or fallback when s is null, empty or not an integer. */
    public static int parseIntOr(String s, int fallback) {
        if (s == null) return fallback;
        try {
            // The text is trimmed first, so " 12 " gives 12; a value beyond int range also yields
            // fallback.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** True when s is an integer in the given radix. */
    public static boolean isValidNumber(String s, int radix) {
        if (s == null || s.isEmpty()) return false;
        try {
            // Unlike parseIntOr, this does not trim, so " 5" is invalid.
            Integer.parseInt(s, radix);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
