/*
 * Decides from the SDK level and usage access whether the full boost can run.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.os.Build;

import smart.cleaner.booster.usage.UsageAccess;

/**
 * Whether the app can list and kill the running apps here, so the boost list and the real boost
 * run; otherwise only the boost animation shows. From Android 7 on the list needs usage access.
 */
public class BoostChecker {
    public static boolean shouldShowFullBoost(Context context) {
        // Below API 24 this is true without asking. From N on it depends on UsageAccess; for
        // example, API 25 without access gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || UsageAccess.hasUsageAccess(context);
    }
}
