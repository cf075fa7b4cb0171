/*
 * Keeps per-feature click counters and last-run timestamps in one private SharedPreferences file.
 * Each increment reads the stored int, which defaults to 0, and writes back one more. Each record
 * call stores the current wall-clock time, and the matching expiry check compares that time
 * against a fixed window. A timestamp that was never recorded reads as 0, so its check returns
 * true until the first record call.
 */
package smart.cleaner.booster.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class ClickTimeStore {

    /**
     * Preferences file name shared by every method; all counter and timestamp keys below live in
     * this one file.
     */
    private static final String CLICK_TIME = "click_time";

    //menu
    private static final String MAIN_MENU = "main_menu";

    //charging
    private static final String SMART_CHARGING = "smart_charging";

    //notification
    private static final String NOTIFICATION_CLEAN = "notification_clean";

    //home
    private static final String FIXED_HOME = "fixed_home";

    //junk
    private static final String FIXED_JUNK = "fixed_junk";

    public static void incrementMainMenuClicks(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        // An absent key reads as 0, so the first call stores 1.
        int clickTime = preferences.getInt(MAIN_MENU, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MAIN_MENU, clickTime + 1);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after this already sees the new count.
        editor.apply();
    }


    public static void incrementSmartChargingClicks(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        int clickTime = preferences.getInt(SMART_CHARGING, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SMART_CHARGING, clickTime + 1);
        editor.apply();
    }

    public static void incrementNotificationCleanClicks(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        int clickTime = preferences.getInt(NOTIFICATION_CLEAN, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(NOTIFICATION_CLEAN, clickTime + 1);
        editor.apply();
    }

    public static int getNotificationCleanClicks(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        // Returns 0 if incrementNotificationCleanClicks has never run.
        return preferences.getInt(NOTIFICATION_CLEAN, 0);
    }

    public static boolean isHomeTimeExpired(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        long fixedTime = preferences.getLong(FIXED_HOME, 0);
        // 5 * 3600 * 1000 is 18,000,000 ms, which is five hours and fits in an int. With no stored
        // time the difference is the full epoch time, so this returns true.
        return System.currentTimeMillis() - fixedTime > 5 * 3600 * 1000;
    }

    public static void recordHomeTime(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(FIXED_HOME, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean isJunkTimeExpired(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        long fixedTime = preferences.getLong(FIXED_JUNK, 0);
        // 24 * 3600 * 1000 is 86,400,000 ms, or one day, and stays below the int limit of about
        // 2.1 billion, so the product does not overflow. An unrecorded time also makes this true.
        return System.currentTimeMillis() - fixedTime > 24 * 3600 * 1000;
    }

    public static void recordJunkTime(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(CLICK_TIME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(FIXED_JUNK, System.currentTimeMillis());
        editor.apply();
    }
}
