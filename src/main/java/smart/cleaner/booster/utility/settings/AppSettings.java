package smart.cleaner.booster.utility.settings;

import android.content.Context;
import android.content.SharedPreferences;

import wonder.city.ads.AdPrefs;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/**
 * The app's settings, kept in one private preferences file. Intervals from the server config are
 * in seconds, stored times in milliseconds.
 */
public class AppSettings {

    private static final String PREFS = "app_settings";

    /** Seconds of the splash ad countdown; 15 or more shows no countdown. */
    private static final int DEFAULT_SPLASH_COUNTDOWN = 5;
    /** 1 until something stores another mode: the splash's own conditions then decide. */
    private static final int DEFAULT_GUIDE_MODE = 1;
    /** Seconds between two config requests until the server sends its own interval. */
    private static final int DEFAULT_CONFIG_INTERVAL = 8 * 3600;
    /** Seconds between two function reports. */
    private static final int FUNC_REPORT_INTERVAL = 24 * 3600;
    /** Seconds between two booster notifications until the server sends its own interval. */
    private static final int DEFAULT_NOTIFY_INTERVAL = 6 * 3600;
    /** Seconds from one optimize to the next automatic one until the server sends its own interval. */
    private static final int DEFAULT_AUTO_OPEN_INTERVAL = 24 * 3600;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- start-up ----

    public static int getSplashCountdown(Context context) {
        return prefs(context).getInt("splash_countdown", DEFAULT_SPLASH_COUNTDOWN);
    }

    /** 1 shows the smart-charging guide after the splash; any other value goes straight home. */
    public static int getGuideMode(Context context) {
        return prefs(context).getInt("guide_mode", DEFAULT_GUIDE_MODE);
    }

    // ---- auto optimize ----

    /** The same switch as SharedPrefsStore's at_op_option, which the drawer toggles. */
    public static void setAutoOptimizeEnabled(Context context, boolean enabled) {
        SharedPrefsStore.setAutoOptimizeOption(context, enabled);
    }

    /** Once the user has confirmed auto optimize, the optimize prompt is no longer shown. */
    public static boolean isOptimizePromptDisabled(Context context) {
        return prefs(context).getBoolean("auto_op_confirmed", false);
    }

    public static void setAutoOptimizeConfirmed(Context context, boolean confirmed) {
        prefs(context).edit().putBoolean("auto_op_confirmed", confirmed).apply();
    }

    public static void markOptimized(Context context) {
        prefs(context).edit().putLong("last_optimize_time", System.currentTimeMillis()).apply();
    }

    /** True once the auto-open interval has passed since the last optimize (before any, the first launch). */
    public static boolean isAutoOpenDue(Context context) {
        SharedPreferences sp = prefs(context);
        long last = sp.getLong("last_optimize_time", AdPrefs.getFirstLaunchTime(context));
        long interval = sp.getInt("auto_open_interval", DEFAULT_AUTO_OPEN_INTERVAL) * 1000L;
        return System.currentTimeMillis() - last >= interval;
    }

    public static void setFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("flag", flag).apply();
    }

    // ---- booster notifications ----

    /**
     * True once the first-notify delay has passed since the first launch and the notify interval
     * has passed since the last booster notification.
     */
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences sp = prefs(context);
        long firstLaunch = AdPrefs.getFirstLaunchTime(context);
        long now = System.currentTimeMillis();
        long firstDelay = sp.getInt("first_notify_cpu_cool", 0) * 1000L;
        if (now - firstLaunch < firstDelay) {
            return false;
        }
        long interval = sp.getInt("notify_cpu_cool", DEFAULT_NOTIFY_INTERVAL) * 1000L;
        return now - sp.getLong("last_notify_time", 0) >= interval;
    }

    public static void markNotificationShown(Context context) {
        prefs(context).edit().putLong("last_notify_time", System.currentTimeMillis()).apply();
    }

    public static void setNotifyCpuCool(Context context, int seconds) {
        prefs(context).edit().putInt("notify_cpu_cool", seconds).apply();
    }

    public static void setFirstNotifyCpuCool(Context context, int seconds) {
        prefs(context).edit().putInt("first_notify_cpu_cool", seconds).apply();
    }

    // ---- server config and reports ----

    public static void setGbReqInterval(Context context, int seconds) {
        prefs(context).edit().putInt("gb_req_interval", seconds).apply();
    }

    public static void setConfigRequestInterval(Context context, int seconds) {
        prefs(context).edit().putInt("config_req_interval", seconds).apply();
    }

    public static void setConfigRequestTime(Context context) {
        prefs(context).edit().putLong("config_req_time", System.currentTimeMillis()).apply();
    }

    public static boolean isConfigRequestDue(Context context) {
        SharedPreferences sp = prefs(context);
        long interval = sp.getInt("config_req_interval", DEFAULT_CONFIG_INTERVAL) * 1000L;
        return System.currentTimeMillis() - sp.getLong("config_req_time", 0) >= interval;
    }

    public static boolean isFuncReportDue(Context context) {
        long last = prefs(context).getLong("func_report_time", 0);
        return System.currentTimeMillis() - last >= FUNC_REPORT_INTERVAL * 1000L;
    }

    public static void setFuncReportTime(Context context) {
        prefs(context).edit().putLong("func_report_time", System.currentTimeMillis()).apply();
    }

    // ---- battery locker and ads ----

    public static void setBatteryLockerShowTime(Context context, int seconds) {
        prefs(context).edit().putInt("battery_locker_show_time", seconds).apply();
    }

    /** Written where AdPrefs.getBatteryLockerRemoveAdsShowTime reads it. */
    public static void setBatteryLockerRemoveAdsShowTime(Context context, int seconds) {
        context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit()
                .putInt("battery_locker_remove_ads_show_time", seconds).apply();
    }

    public static long getRemoveAdsSeconds(Context context) {
        return AdPrefs.getBatteryLockerRemoveAdsShowTime(context);
    }

    public static void setLastAdsShowTime(Context context, int seconds) {
        prefs(context).edit().putInt("last_ads_show_time", seconds).apply();
    }

    public static void setTgoProbability(Context context, int percent) {
        prefs(context).edit().putInt("tgo_probability", percent).apply();
    }

    public static void setAutoOpenInterval(Context context, int seconds) {
        prefs(context).edit().putInt("auto_open_interval", seconds).apply();
    }
}
