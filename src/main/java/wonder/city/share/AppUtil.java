/*
 * Provides two helpers. One checks whether a package is installed, using the Facebook SDK's
 * application context. The other builds spannable strings whose parenthesised segments are
 * coloured and then stripped of their parentheses.
 */
package wonder.city.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.facebook.FacebookSdk;

public final class AppUtil {
    public static boolean isAppInstalled(String packageName) {
        PackageManager manager = FacebookSdk.getApplicationContext().getPackageManager();
        try {
            // Throws NameNotFoundException for a package that is not present, which is mapped to
            // false.
            manager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }
    
    /**
     * Formats the string resource with args, then highlights one parenthesised group per argument.
     * The resource is therefore expected to wrap each placeholder in parentheses.
     */
    public static SpannableStringBuilder getHighlightedString(Context context, int resId, int colorResId,
            Object... args) {
        String origin = context.getString(resId, args);
        return highlightParentheses(context, origin, colorResId, args.length);
    }

    public static SpannableStringBuilder highlightParentheses(Context context, String input, int colorResId, int tokenCount) {
        SpannableStringBuilder workingString = new SpannableStringBuilder(input);

        // Each pass handles the first pair still left. For "Share on (Facebook)", first is 10 and
        // last is 18, so "Facebook" is coloured. Then "(" and ")" are deleted, leaving "Share on
        // Facebook" with the span moved along with the text.
        for (int i = tokenCount; i > 0; i--) {
            String currentText = workingString.toString();
            int first = currentText.indexOf("(") + 1;
            int last = currentText.indexOf(")");
    
            if (last > first) {
                int color = context.getResources().getColor(colorResId);
                workingString.setSpan(new ForegroundColorSpan(color), first, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
    
            currentText = workingString.toString();
            first = currentText.indexOf("(") + 1;
            last = currentText.indexOf(")");
    
            if (last > first && last > 1) {
                workingString.delete(first - 1, first);
                // last was measured before the "(" was removed, so the closing parenthesis now
                // sits one position earlier, at last - 1.
                workingString.delete(last - 1, last);
            }
        }
    
        return workingString;
    }
}
