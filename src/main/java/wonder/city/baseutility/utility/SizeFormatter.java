/*
 * Turns a byte count into a number and unit, dividing by 1024 until the value is below 1024 or TB
 * is reached.
 */
package wonder.city.baseutility.utility;

import java.util.Locale;

/**
 * Byte counts as size text: the number and its unit separated by exactly one space ("12.5 MB"),
 * because callers split the text on that space.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        if (size < 1024) {
            // Negative counts show as "0 B".
            return Math.max(size, 0) + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // 1536 gives 1.5 and "KB". 2^50 stops at TB as 1024, since no larger unit exists.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Values of 100 or more drop the decimal, so 150 MiB prints "150 MB". Locale.US keeps the
        // dot as decimal separator, so "1.5 MB" is never "1,5 MB".
        String number = value >= 100 ? String.format(Locale.US, "%.0f", value)
                : String.format(Locale.US, "%.1f", value);
        return number + " " + UNITS[unit];
    }
}
