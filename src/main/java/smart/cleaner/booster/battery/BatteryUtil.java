/*
 * Static battery helpers. They read the sticky battery-changed broadcast for charge level and plug
 * state, save timestamps in the "Battery_Locker_Settings" preferences, and turn a remove-ads
 * duration from AppSettings into whole days. launchFastChargeIfCharging opens the fast-charge
 * activity only after four checks pass in order: screen height, the smart-charging setting,
 * isCharging, and the activity's resumed flag.
 */
package smart.cleaner.booster.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.DateUtils;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityFastChargeS;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.settings.AppSettings;

public class BatteryUtil {

	public static int getBatteryPercent(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and returns the last sticky
		// ACTION_BATTERY_CHANGED intent.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division truncates. For example, level 57 with scale 100 gives 57, and level 1
		// with scale 3 gives 33.
		return level * 100 / scale;
	}

	public static boolean isCharging(Context context) {
		Intent intent = null;
		boolean isCharging = false;
		try {
			// If a NullPointerException is thrown here, intent stays null and the method returns
			// false.
			intent = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		} catch (NullPointerException e) {

		}
		if (intent != null) {
			// The default of -1 matches no plug constant, so a missing extra counts as not
			// charging.
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// AC or USB charging
			isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
			// The wireless plug constant exists from API 17, hence the check above JELLY_BEAN (16).
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				isCharging = isCharging
						|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS; // Wireless
																				// charging
			}
		}
		return isCharging;
	}

	public static void saveRemoveAdsTime(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"Battery_Locker_Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong("b_l_remove_ads", System.currentTimeMillis());
		// commit writes synchronously before the method returns.
		editor.commit();
	}

	public static int getDaysSinceRemoveAds(Context context) {
    	// Seconds are converted to milliseconds, and anything under one day is raised to one day,
    	// so the result is at least 1. For example, 90000 s gives 1 and 200000 s gives 2.
    	long time = AppSettings.getRemoveAdsSeconds(context) * 1000;
    	if (time < DateUtils.DAY_IN_MILLIS) {
    		time = DateUtils.DAY_IN_MILLIS;
    	}
    	return (int) (time / DateUtils.DAY_IN_MILLIS);
    }

	public static void saveFirstShowTime(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"Battery_Locker_Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Uses the same preferences file as saveRemoveAdsTime, under a different key.
		editor.putLong("b_l_first_show", System.currentTimeMillis());
		editor.commit();
	}
	
	public static void launchFastChargeIfCharging(Context context) {
		if (AnimationHelper.getScreenHeight() >= SmartChargingUtil.getMinScreenHeight(context)) {
			if (SmartChargingUtil.isEnabled(context)) {
				boolean isCharging = isCharging(context.getApplicationContext());
				if (isCharging
						&& !ActivityFastChargeS.resumed) {
					Intent intent = new Intent(context, ActivityFastChargeS.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					// that is not an Activity. SINGLE_TOP reuses an instance already on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("powerConnect", true);
					context.startActivity(intent);
				}
			}
		}
	}
}
