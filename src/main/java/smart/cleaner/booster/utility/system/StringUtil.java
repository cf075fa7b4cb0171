/*
 * Tells whether a string is null, empty, or made only of the spaces and control characters that
 * trim strips.
 */
package smart.cleaner.booster.utility.system;

public class StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
