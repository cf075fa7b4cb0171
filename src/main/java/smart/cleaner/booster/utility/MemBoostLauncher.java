/*
 * Launches the memory-boost flow from an Activity, choosing the screen through BoostChecker, and
 * supplies a fixed list of package names.
 */
package smart.cleaner.booster.utility;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityFMemBoost_TransLine;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import wonder.city.baseutility.utility.BoostChecker;

public class MemBoostLauncher {
    /**
     * Opens the boost screen directly when BoostChecker allows it, otherwise goes through
     * ActivityFMemBoost_TransLine with "extra_j_s" set. Both paths pass "extra_c_f_ex" as false.
     */
    public static void startMemBoost(Activity activity) {
        Intent intent = null;
        if(BoostChecker.shouldShowFullBoost(activity)) {
            intent = new Intent(activity, ActivityMemBoost.class);
        } else {
            intent = new Intent(activity, ActivityFMemBoost_TransLine.class);
            intent.putExtra("extra_j_s", true);
        }
        intent.putExtra("extra_c_f_ex", false);
        activity.startActivity(intent);
    }

    /**
     * Builds a new two-item list on every call, so callers may change it without affecting later
     * results.
     */
    public static List<String> getPackageNames() {
        List<String> packageNames = new ArrayList<>();
        packageNames.add("smart.cleaner.booster.clean.battery.security.cooler");
        packageNames.add("phone.cache.cleaner.speed.booster.clean.antivirus.ram.master");
        return packageNames;
    }
}
