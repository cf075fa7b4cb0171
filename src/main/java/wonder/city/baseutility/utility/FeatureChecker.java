package wonder.city.baseutility.utility;

import android.app.Activity;

import smart.cleaner.booster.utility.AppListLoader;

/**
 * Which recommendation cards a result screen offers.
 */
public class FeatureChecker {

    /** The memory-boost card is offered unless a boost has just run (AppListLoader's cooldown). */
    public static boolean shouldShowMemBoost(Activity activity) {
        return AppListLoader.isBoostNeeded(activity);
    }
}
