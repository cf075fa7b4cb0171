/*
 * Records one charging session in the smart-charging preferences file and turns it into the
 * figures of a charge report. startChargeRecord stores the start time and level and starts a
 * battery-level receiver. While the record exists, noteLevel stores the first moment the level
 * reaches 100. When power goes, updateChargeInfo computes the duration, overcharge time, percent
 * gained and a status, keeps them in static fields for the getters, and then stopChargeRecord
 * deletes the record and unregisters the receiver. Every prefs call also stores the application
 * context in a static field, which the receiver and getChargeStartTime rely on.
 */
package com.mellador.charger.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Charge report: its switch, the record of one charge session (kept in preferences, so a
 * disconnect seen by a new process still finds the start) and the figures shown on unplug.
 */
public class ChargeUtil {

    /**
     * Keys in SmartChargingUtil.PREFS, the same file that holds the smart-charging switch.
     */
    private static final String KEY_REPORT = "charge_report_enabled";
    private static final String KEY_START_TIME = "charge_start_time";
    private static final String KEY_START_LEVEL = "charge_start_level";
    /**
     * 0 means the level has not yet been seen at 100 during the session.
     */
    private static final String KEY_FULL_TIME = "charge_full_time";

    /** Overcharged longer than this counts as overcharge. */
    private static final long OVERCHARGE_MS = 30 * 60 * 1000L;
    /** Percent per hour at or above which charging is fast, and below which it is slow. */
    private static final int FAST_RATE = 40;
    /**
     * Example: 30 percent gained in one hour is 30 per hour, neither fast nor slow, so the status
     * falls through to good.
     */
    private static final int SLOW_RATE = 15;

    /** 4 overcharge, 2 slow, 3 fast, 1 good; set by updateChargeInfo. */
    public static int chargeStatus = 0;
    /**
     * The session figures are static and outlive the record; they stay as updateChargeInfo left
     * them until it runs again.
     */
    private static long chargingMs;
    private static long overchargeMs;
    private static int chargedPercent;

    /**
     * Set on every prefs call and null until the first one, which getChargeStartTime checks.
     */
    private static Context appContext;
    private static BroadcastReceiver levelWatcher;

    private static SharedPreferences prefs(Context context) {
        // Storing the application context rather than the given one keeps no activity referenced
        // from this static field.
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(SmartChargingUtil.PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isChargeReportEnabled(Context context) {
        return prefs(context).getBoolean(KEY_REPORT, true);
    }

    public static void setChargeReportEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so the new value is stored when this returns.
        prefs(context).edit().putBoolean(KEY_REPORT, enabled).commit();
    }

    /** Start of the running charge session in ms, or 0 when none is recorded. */
    public static long getChargeStartTime() {
        if (appContext == null) {
            return 0;
        }
        return prefs(appContext).getLong(KEY_START_TIME, 0);
    }

    public static void startChargeRecord(Context context) {
        int level = readLevel(context);
        long now = System.currentTimeMillis();
        // When the battery is already at 100 on plug-in, overcharge time counts from that moment.
        prefs(context).edit().putLong(KEY_START_TIME, now).putInt(KEY_START_LEVEL, level)
                .putLong(KEY_FULL_TIME, level >= 100 ? now : 0).commit();
        // Registers the receiver only now that a start time is stored, because watchCharge returns
        // early without one.
        watchCharge(context);
    }

    public static void stopChargeRecord(Context context) {
        prefs(context).edit().remove(KEY_START_TIME).remove(KEY_START_LEVEL)
                .remove(KEY_FULL_TIME).commit();
        if (levelWatcher != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That case is ignored so the field is still cleared.
            try {
                appContext.unregisterReceiver(levelWatcher);
            } catch (IllegalArgumentException e) {
            }
            levelWatcher = null;
        }
    }

    /**
     * While a session is recorded, follows the battery level so the moment it reaches 100 is kept
     * (the start of the overcharge time).
     */
    static void watchCharge(Context context) {
        // Without a running record there is nothing to watch, so the service's start and schedule
        // calls do nothing when no session is stored.
        if (prefs(context).getLong(KEY_START_TIME, 0) <= 0) {
            return;
        }
        // The current level is noted at once, because a record picked up in a new process may
        // already be at 100.
        noteLevel(readLevel(context));
        // One receiver serves the whole process; later calls only note the level.
        if (levelWatcher == null) {
            levelWatcher = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    noteLevel(percent(intent));
                }
            };
            // Registered on the application context, so it stays registered until stopChargeRecord
            // removes it.
            appContext.registerReceiver(levelWatcher,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    private static void noteLevel(int level) {
        SharedPreferences sp = prefs(appContext);
        // Only the first time 100 is reached is kept: a stored full time is never moved, and
        // nothing is written once the record is removed.
        if (level >= 100 && sp.getLong(KEY_START_TIME, 0) > 0 && sp.getLong(KEY_FULL_TIME, 0) == 0) {
            sp.edit().putLong(KEY_FULL_TIME, System.currentTimeMillis()).commit();
        }
    }

    /** Works out the figures of the session that just ended, and ends it. */
    public static void updateChargeInfo(Context context) {
        SharedPreferences sp = prefs(context);
        long now = System.currentTimeMillis();
        long start = sp.getLong(KEY_START_TIME, 0);
        long full = sp.getLong(KEY_FULL_TIME, 0);
        int endLevel = readLevel(context);
        // Without a stored start, all three figures are 0 and the status is decided from a rate of
        // 0 per hour.
        chargingMs = start > 0 ? now - start : 0;
        overchargeMs = full > 0 ? now - full : 0;
        // The start level defaults to the end level, which gives 0. A level that fell during the
        // session is clamped to 0.
        chargedPercent = start > 0 ? Math.max(0, endLevel - sp.getInt(KEY_START_LEVEL, endLevel)) : 0;
        // Example: 45 percent over 5,400,000 ms (90 minutes) gives 45 × 3,600,000 / 5,400,000 = 30
        // per hour.
        long perHour = chargingMs > 0 ? chargedPercent * 3600000L / chargingMs : 0;
        // The checks run in order, so more than 30 minutes at full wins over speed. Slow also
        // needs the battery to end below 100, so a slow charge that reached full reports good.
        if (overchargeMs > OVERCHARGE_MS) {
            chargeStatus = 4;
        } else if (perHour >= FAST_RATE) {
            chargeStatus = 3;
        } else if (perHour < SLOW_RATE && endLevel < 100) {
            chargeStatus = 2;
        } else {
            chargeStatus = 1;
        }
        // The record is cleared only after the figures have been taken from it.
        stopChargeRecord(context);
    }

    public static String getChargingTime(Context context) {
        return formatDuration(chargingMs);
    }

    public static String getOverchargeTime() {
        return formatDuration(overchargeMs);
    }

    public static String getBatteryCharged() {
        return chargedPercent + "%";
    }

    /** The report closed while smart charging is off: offers to turn it on. */
    public static void onReportClosed(Context context) {
        SmartChargingUtil.handlePowerConnected(context);
    }

    private static String formatDuration(long ms) {
        // Truncates to whole minutes: 59,999 ms gives 0min and 5,400,000 ms gives 1h 30min.
        long minutes = ms / 60000;
        if (minutes < 60) {
            return minutes + "min";
        }
        return (minutes / 60) + "h " + (minutes % 60) + "min";
    }

    private static int readLevel(Context context) {
        // Registering a null receiver for the sticky battery intent only reads its last value. If
        // no such broadcast has been sent yet, the result is null and the level is 0.
        Intent battery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : percent(battery);
    }

    private static int percent(Intent battery) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the level to percent: level 50 on scale 200 gives 25. A scale of 0 or less uses
        // the raw level.
        return scale > 0 ? level * 100 / scale : level;
    }
}
