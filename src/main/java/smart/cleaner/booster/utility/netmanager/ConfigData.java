/*
 * Holds integer settings read from a JSON object, one field per key. parse returns null for blank
 * text or text that is not a JSON object. Otherwise it reads each key on its own, so a missing or
 * non-integer key leaves that field at its default while the others are still filled.
 */
package smart.cleaner.booster.utility.netmanager;

import org.json.JSONException;
import org.json.JSONObject;

import smart.cleaner.booster.utility.system.StringUtil;

public class ConfigData {

	public int notifyAd = 0;

	public int notifyClean = 0;

	public int configRequest = 0;

	public int batteryLockerShowTime = 0;

	public int batteryLockerRemoveAdsShowTime = 0;

	public int notifyCleanAdDelay = 0;

	public int notifyRecommendAdDelay = 0;

	public int notifyCpuCool = 0;

	public int firstNotifyCpuCool = 0;

	public int gbReqInterval = 0;

	public int extraCount = 0;

	public int lastAdsShowTime = 0;

	/**
	 * The default is -1 rather than 0, so "not sent" can be told apart from a sent 0. InfoReporter
	 * applies this value only when it is 0 or above.
	 */
	public int tgoProbability = -1;

	public int autoOpenInterval = 0;

	/**
	 * Example: {"notify_ad":5} gives notifyAd 5, tgoProbability -1 and every other field 0. Blank
	 * text or "abc" gives null.
	 */
	public static ConfigData parse(String value) {
		ConfigData data = null;
		if (!StringUtil.isBlank(value)) {
			JSONObject jo = null;
			try {
				jo = new JSONObject(value);
			} catch (JSONException e) {
				return data;
			}

			// The object is created only after the text parses, so bad input yields null rather
			// than an object full of defaults.
			data = new ConfigData();

			try {
				// Each key has its own try block, so one bad value does not stop the keys that
				// follow from being read.
				data.notifyAd = jo.getInt("notify_ad");
			} catch (JSONException e1) {
			}

			try {
				data.notifyClean = jo.getInt("notify_clean");
			} catch (JSONException e1) {
			}

			try {
				data.configRequest = jo.getInt("config_request");
			} catch (JSONException e1) {
			}

			try {
				data.batteryLockerShowTime = jo
						.getInt("battery_locker_show_time");
			} catch (JSONException e1) {
			}

			try {
				data.batteryLockerRemoveAdsShowTime = jo
						.getInt("battery_locker_remove_ads_show_time");
			} catch (JSONException e1) {
			}

			try {
				data.notifyCleanAdDelay = jo.getInt("notify_clean_ad_delay");
			} catch (JSONException e1) {
			}

			try {
				data.notifyRecommendAdDelay = jo
						.getInt("notify_recommend_ad_delay");
			} catch (JSONException e1) {
			}

			try {
				data.notifyCpuCool = jo.getInt("notify_cpu_cool");
			} catch (JSONException e1) {
			}

			try {
				data.firstNotifyCpuCool = jo.getInt("first_notify_cpu_cool");
			} catch (JSONException e1) {
			}

			try {
				data.gbReqInterval = jo.getInt("gb_req_interval");
			} catch (JSONException e1) {
			}

			try {
				data.extraCount = jo.getInt("");
			} catch (JSONException e1) {
			}

			try {
				data.lastAdsShowTime = jo.getInt("a_l_a_s_time");
			} catch (JSONException e1) {
			}

			try {
				// The value is stored as received. The cap at 100 is applied later, in
				// InfoReporter.applyConfig.
				data.tgoProbability = jo.getInt("t_g_o_prob");
			} catch (JSONException e1) {
			}

			try {
				data.autoOpenInterval = jo.getInt("auto_o_interval");
			} catch (JSONException e1) {
			}

		}

		return data;
	}

}
