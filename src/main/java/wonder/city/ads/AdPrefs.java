/*
 * Keeps ad timing and bookkeeping values in the private "spadat" preferences file. Popup and
 * reward requests each follow the same cycle. isPopupDue or isRewardDue compares the time since
 * the last markPopupRequested or markRewardRequested call with an interval stored in seconds, and
 * the caller marks a new request to restart the wait. The first-launch time is written lazily by
 * its own getter, and the set of blocked package names only grows.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AdPrefs {
    private static final String LOG_TAG = AdPrefs.class.getName();

    public static int getPopupInterval(Context context) {
        // Interval in seconds, three hours (10800) by default.
        return context.getSharedPreferences("spadat", Context.MODE_PRIVATE).getInt("p_c_t_interval", 3600 * 3);
    }

    public static long getPopupLastRequestTime(Context context) {
        // -1 means never requested, so the gap measured by isPopupDue is huge and the popup counts
        // as due.
        return context.getSharedPreferences("spadat", Context.MODE_PRIVATE).getLong("p_c_l_req_time", -1);
    }

    public static void markPopupRequested(Context context) {
        long nextTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putLong("p_c_l_req_time", nextTime);
        editor.apply();
    }

    public static boolean isPopupDue(Context ctx) {
        int interval = getPopupInterval(ctx);
        long lastRequested = getPopupLastRequestTime(ctx);
        long currentTime = System.currentTimeMillis();
        // Seconds are turned into milliseconds. With the default 10800 the popup is due once
        // 10,800,000 ms have passed since the mark. A clock set back before the mark gives a
        // negative gap, which is not due.
        return ((currentTime - lastRequested) >= 1000 * interval);
    }

    public static int getRewardInterval(Context context) {
        // Six hours (21600 s) by default.
        return context
                .getSharedPreferences("spadat", Context.MODE_PRIVATE)
                .getInt("r_a_t_interval", 3600 * 6);
    }

    public static long getRewardLastRequestTime(Context context) {
        return context.getSharedPreferences("spadat", Context.MODE_PRIVATE).getLong("r_a_l_req_time", -1);
    }

    public static void markRewardRequested(Context context) {
        long nextTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putLong("r_a_l_req_time", nextTime);
        editor.apply();
    }

    public static boolean isRewardDue(Context ctx) {
        int interval = getRewardInterval(ctx);
        long lastRequested = getRewardLastRequestTime(ctx);
        long currentTime = System.currentTimeMillis();
        // Same check as isPopupDue: with the default 21600 s, the reward is due 21,600,000 ms
        // after the last mark.
        return ((currentTime - lastRequested) >= 1000 * interval);
    }

    public static void setNotifyCleanInterval(Context context, int interval) {
        // Intervals under 30 minutes, including zero and negatives, are raised to 1800 seconds
        // before being stored.
        if (interval < 30 * 60) {
            interval = 30 * 60;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putInt("notify_clean_t_interval", interval);
        editor.apply();
    }

    public static void setNotifyCleanAdCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putInt("n_c_a_d", count);
        editor.apply();
    }

    public static void setNotifyAdInterval(Context context, int interval) {
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putInt("notify_ad_t_interval", interval);
        editor.apply();
    }

    public static void setNotifyRemoveAdCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putInt("n_r_a_d", count);
        editor.apply();
    }

    public static int getBatteryLockerRemoveAdsShowTime(Context context) {
        // Two days in seconds (172800) when nothing is stored.
        return context.getSharedPreferences("spadat", Context.MODE_PRIVATE).getInt("battery_locker_remove_ads_show_time", 60 * 60 * 24 * 2);
    }

    private static void recordFirstLaunchTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putLong("first_launch_time", System.currentTimeMillis());
        // commit() writes synchronously, unlike the apply() calls in the other setters here.
        editor.commit();
    }

    public static long getFirstLaunchTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spadat", Context.MODE_PRIVATE);
        long time = sp.getLong("first_launch_time", 0);
        // A missing or non-positive value counts as the first launch, so the current time is
        // stored. The returned time is read separately from the stored one, so the two can differ
        // by a few milliseconds.
        if (time <= 0) {
            recordFirstLaunchTime(context);
            time = System.currentTimeMillis();
        }
        return time;
    }

    public static void setRewardAdFirstTime(Context context, int second) {
        SharedPreferences.Editor editor = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        editor.putInt("r_ad_first_t", second);
        editor.apply();
    }

    public static void addBlockedPackage(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("spadat", Context.MODE_PRIVATE);
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> pkgNames = new HashSet<String>(sp.getStringSet("b_p_i_l_n", new HashSet<String>()));
        // Adding a name that is already present leaves the set unchanged, but the set is still
        // written back.
        pkgNames.add(packageName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("b_p_i_l_n", pkgNames);
        editor.apply();
    }

    public static Set<String> getBlockedPackages(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spadat", Context.MODE_PRIVATE);
        // Gives an empty set when nothing has been stored yet.
        return sp.getStringSet("b_p_i_l_n", new HashSet<String>());
    }
}
