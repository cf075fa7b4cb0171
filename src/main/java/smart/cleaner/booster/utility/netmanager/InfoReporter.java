/*
 * Sends a description of the device and app to the config URLs and applies the integer settings
 * the server returns. start runs reportInfo on a background thread, which needs a network and a
 * due config request. reportInfo encodes the JSON payload with a fresh ByteEncoder seed, posts it,
 * records the request time, decodes the reply with the same seed and passes the parsed ConfigData
 * to applyConfig. Any exception in the post, decode, parse or apply steps is caught, so a failed
 * round leaves earlier settings in place.
 */
package smart.cleaner.booster.utility.netmanager;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.utility.net.ByteEncoder;
import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.settings.AppSettings;
import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.UrlUtil;
import wonder.city.ads.AdPrefs;

public class InfoReporter {

	private String tag = this.getClass().getName();

	private Context context = null;

	/**
	 * Set to true when the worker thread ends, whether or not a report went out.
	 */
	public boolean done = false;

	public InfoReporter(Context context) {
		this.context = context;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				reportInfo();
				done = true;
			}
		}.start();
	}

	private boolean reportInfo() {
		if (NetworkUtil.getNetworkState(context) == 0)
			return false;
		if (!AppSettings.isConfigRequestDue(context))
			return false;

		String info = buildPayload();

		// The seed is kept in this local variable so that decodeWithSeed below uses the same seed
		// the request was encoded with.
		int seed = ByteEncoder.newSeed();

		byte[] infoBytes = ByteEncoder.encodeWithSeed(info, seed);

		try {
			List<String> configUrls = UrlUtil
					.getConfigUrls(context);
			String returnInfo = new HttpClient().post(configUrls,
					infoBytes);
			// The time is recorded as soon as the post returns and before the reply is decoded. A
			// reply that cannot be used therefore still counts as a completed request.
			AppSettings.setConfigRequestTime(context);

			String rsText = ByteEncoder.decodeWithSeed(returnInfo,
					seed);


			// If parse returns null, applyConfig throws on its first field access, and the catch
			// below ends the round with no setting changed.
			ConfigData data = ConfigData.parse(rsText);

			applyConfig(context, data);


		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Saves a value only when the server sent a usable one. Most fields must be positive, so a 0
	 * or missing key keeps the stored setting. tgoProbability is accepted from 0 and capped at
	 * 100: 150 is saved as 100, and the default -1 is skipped.
	 */
	private void applyConfig(Context context, ConfigData data) {
		if (data.notifyCpuCool > 0) {
			AppSettings.setNotifyCpuCool(context,
					data.notifyCpuCool);
		}
		if (data.firstNotifyCpuCool > 0) {
			AppSettings.setFirstNotifyCpuCool(context,
					data.firstNotifyCpuCool);
		}

		if (data.gbReqInterval > 0) {
			AppSettings.setGbReqInterval(context,
					data.gbReqInterval);
		}

		if (data.configRequest > 0) {
			AppSettings.setConfigRequestInterval(context,
					data.configRequest);
		}

		if (data.batteryLockerShowTime > 0) {
			AppSettings.setBatteryLockerShowTime(context,
					data.batteryLockerShowTime);
		}

		if (data.batteryLockerRemoveAdsShowTime > 0) {
			AppSettings.setBatteryLockerRemoveAdsShowTime(context,
					data.batteryLockerRemoveAdsShowTime);
		}

		if (data.lastAdsShowTime > 0) {
			AppSettings.setLastAdsShowTime(context,
					data.lastAdsShowTime);
		}

		if (data.tgoProbability >= 0) {
			if (data.tgoProbability > 100)
				data.tgoProbability = 100;
			AppSettings.setTgoProbability(context,
					data.tgoProbability);
		}

		// This value and the ones below except autoOpenInterval go to AdPrefs rather than
		// AppSettings. The two delay fields are saved through count setters.
		if (data.notifyClean > 0) {
			AdPrefs.setNotifyCleanInterval(context, data.notifyClean);
		}
		if (data.notifyCleanAdDelay > 0) {
			AdPrefs.setNotifyCleanAdCount(context, data.notifyCleanAdDelay);
		}
		if (data.notifyRecommendAdDelay > 0) {
			AdPrefs.setNotifyRemoveAdCount(context, data.notifyRecommendAdDelay);
		}

		if (data.notifyAd > 0) {
			AdPrefs.setNotifyAdInterval(context, data.notifyAd);
		}

		if (data.extraCount > 0) {
			AdPrefs.setRewardAdFirstTime(context, data.extraCount);
		}

		if (data.autoOpenInterval > 0) {
			AppSettings.setAutoOpenInterval(context, data.autoOpenInterval);
		}
	}

	@SuppressWarnings("unused")
	private String buildPayload() {
		DeviceInfo di = DeviceInfo.getInstance(context);
		String cid = di.getCid();
		String androidId = di.getAndroidId();
		String serialNumber = di.getSerialNumber();
		String cpuSerial = di.getCpuSerial();
		String macAddress = di.getMacAddress();
		String os = di.getOsName();
		String ov = di.getOsVersion();
		int api = di.getSdkInt();
		String model = di.getModel();
		String manufacturer = di.getManufacturer();
		String language = di.getLocale();
		String operator = di.getNetworkOperator();
		long ts = System.currentTimeMillis();
		int pid = di.getPlatformId();
		String pkg = di.getPackageName(context);
		String channel = di.getChannel();
		int apkv = di.getVersionCode();
		String apkvn = di.getVersionName();
		String signature = di.getSignatureHash();

		boolean chargerEnabled = SmartChargingUtil.isEnabled(context);


		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("").value(cid);
			stringer.key("").value("");
			stringer.key("").value(androidId);
			stringer.key("").value(serialNumber);
			stringer.key("").value(cpuSerial);
			stringer.key("").value(macAddress);
			stringer.key("").value(os);
			stringer.key("").value(ov);
			stringer.key("").value(api);
			stringer.key("").value(model);
			stringer.key("").value(manufacturer);
			stringer.key("").value(language);
			stringer.key("").value(operator);
			stringer.key("").value(ts);
			stringer.key("").value(pid);
			stringer.key("").value(pkg);
			stringer.key("").value(channel);
			stringer.key("").value(apkv);
			stringer.key("").value(apkvn);
			stringer.key("").value(signature);
			stringer.key("").value(chargerEnabled);
			stringer.endObject();
		} catch (JSONException e) {
		}
		return stringer.toString();
	}


}
