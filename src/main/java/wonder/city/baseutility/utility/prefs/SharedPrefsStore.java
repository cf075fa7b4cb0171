package wonder.city.baseutility.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage for Shared Preferences
 */
public class SharedPrefsStore {

    private static final String TAG = SharedPrefsStore.class.getName();

    /**
     * 获取b_times次数
     */
    public static int getBoostTimes(Context context) {
        // All "AAA_TEE" keys share one private preferences file. A count that was never written
        // reads as 0.
        SharedPreferences sharedPrefs = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        return sharedPrefs.getInt("b_times", 0);
    }

    /**
     * 记录||刷新b_times次数
     * forRefresh resets the count to 0, otherwise it is incremented by one
     */
    public static void updateBoostTimes(Context context, boolean forRefresh) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A refresh stores 0. Otherwise the stored count goes up by one, so 3 becomes 4.
        int times = forRefresh ? 0 : getBoostTimes(context) + 1;
        editor.putInt("b_times", times);
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        editor.apply();
    }


    /**
     * ====================
     * App Open Times
     * ====================
     */
    public static void incrementLaunchTimes(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        int appLaunchTimes = sharedPrefs.getInt("app_launch_times", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Pre-increment stores the new count, so the first launch turns a missing value (0) into
        // 1.
        editor.putInt("app_launch_times", ++appLaunchTimes);
        editor.apply();
    }

    /**
     * default is false
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getAutoOptimizeOption(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("at_op_option", false);
    }


    /**
     * @param context Context
     * @param opt     boolean
     */
    public static void setAutoOptimizeOption(Context context, boolean opt) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("at_op_option", opt);
        editor.apply();
    }

    /**
     * true when more than ten minutes have passed since the last recorded time
     */
    public static boolean isJunkCleanTimeExpired(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        long lastCleanTime = sp.getLong("jc_t", 0);

        long now = System.currentTimeMillis();

        // 600000 ms is ten minutes. With no recorded time, lastCleanTime is 0, so the first check returns
        // true. If the clock is set back before the recorded time, the difference is negative and
        // the result is false.
        return (now - lastCleanTime) > 600000;
    }

    public static void recordJunkCleanTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AAA_TEE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores wall-clock milliseconds, which isJunkCleanTimeExpired compares against.
        editor.putLong("jc_t", System.currentTimeMillis());
        editor.apply();
    }


    /**
     * default is true
     * */
    public static boolean getFixedNotifOption(Context context) {
        // Uses its own preferences file, separate from "AAA_TEE". It reads true until something
        // stores false.
        SharedPreferences sharedPrefs = context.getSharedPreferences("sp_fixed_notif", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("fixed_option", true);
    }

    public static void setFixedNotifOption(Context context, boolean option) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("sp_fixed_notif", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("fixed_option", option);
        editor.apply();
    }

}
