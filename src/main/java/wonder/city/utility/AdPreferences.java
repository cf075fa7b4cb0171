/*
 * Reads and writes ad timing stamps in the "Battery_Locker_Settings" preferences. A remove-ads
 * timestamp suppresses ads for a window, and a last-ad-shown timestamp drives a one-minute
 * cooldown. All stamps are epoch milliseconds from System.currentTimeMillis.
 */
package wonder.city.utility;

import android.content.Context;
import android.content.SharedPreferences;

import wonder.city.ads.AdPrefs;

public class AdPreferences {
    public static boolean shouldShowAd(Context ctx) {
        // The configured time is in seconds, and the window is never shorter than 24 hours. A
        // configured 3600 s therefore still yields 86400000 ms.
        long configDuration = AdPrefs.getBatteryLockerRemoveAdsShowTime(ctx) * 1000;
        long duration  = configDuration >= 24 * 60 * 60 * 1000l ? configDuration : 24 * 60 * 60 * 1000l;
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "Battery_Locker_Settings", Context.MODE_PRIVATE);
        long lastRemoveAdsTime = sharedPref.getLong("b_l_remove_ads", 0);
        // A stored 0 means no remove-ads time was ever recorded, so ads are allowed.
        if (lastRemoveAdsTime == 0) {
            return true;
        } else if (System.currentTimeMillis() - lastRemoveAdsTime > duration) {
            return true;
        }
        return false;
    }
public static long getLastAdShowTime(Context ctx) {
    SharedPreferences sharedPref = ctx.getSharedPreferences(
            "Battery_Locker_Settings", Context.MODE_PRIVATE);
    return sharedPref.getLong("b_l_ad_show_l_t", 0l);
}
    /**
     * Writes under the same key that saveLastAdShowTime writes and getLastAdShowTime reads; commit
     * writes synchronously.
     */
    public static void recordAdShownNow(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "Battery_Locker_Settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("b_l_ad_show_l_t", System.currentTimeMillis());
        editor.commit();
    }

    public static void saveLastAdShowTime(Context context, long adShowTime) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "Battery_Locker_Settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("b_l_ad_show_l_t", adShowTime);
        editor.commit();
    }

    /**
     * With nothing stored, the default 0 makes the difference huge, so the cooldown counts as
     * over. A stamp from 30000 ms ago returns false, and one from 61000 ms ago returns true.
     */
    public static boolean isAdCooldownOver(Context context) {
        long lastAdShowTime = AdPreferences.getLastAdShowTime(context);
        long adShowInterval = 60 * 1000l;
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastAdShowTime) > adShowInterval;
    }
}
