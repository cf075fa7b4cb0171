/*
 * Uploads locally cached function-usage entries together with device and app details. start runs
 * sendFunc on a background thread, which goes on only when a network is present and AppSettings
 * reports that a function report is due. It reads the "func" file, wraps it in a JSON payload,
 * encodes it with ByteEncoder and posts it to the function URLs. After a post that does not throw,
 * the file is emptied and the report time is saved. After a failure, the file is trimmed only once
 * it has grown to bufferSize characters.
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
import smart.cleaner.booster.utility.system.FileUtil;
import smart.cleaner.booster.utility.system.UrlUtil;
import wonder.city.baseutility.utility.usage.UsageLogger;

public class FuncReporter {

	private String tag = this.getClass().getName();

	private Context context = null;

	/**
	 * Set to true when the worker thread finishes, whether or not anything was sent.
	 */
	public boolean sent = false;

	/**
	 * Size in characters (10 * 1024 = 10240) at which a failed send trims the cached entries.
	 */
	private final int bufferSize = 10 * 1024;

	public FuncReporter(Context context) {
		this.context = context;
	}

	/**
	 * Hands the entry to UsageLogger with the application context rather than the caller's
	 * context, and returns UsageLogger's result.
	 */
	public static boolean appendFunc(Context context, String funcId) {
		return UsageLogger.recordFunction(context.getApplicationContext(), funcId);
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				sendFunc();
				sent = true;
			}
		}.start();
	}

	private boolean sendFunc() {
		// A network state of 0 ends the attempt before any file or payload work is done.
		if (NetworkUtil.getNetworkState(context) == 0) return false;
		if (!AppSettings.isFuncReportDue(context)) return false;

		String funcs = buildFuncPayload();
		// buildFuncPayload returns "" when the cache has no entries, so an empty cache never leads
		// to a post.
		if (funcs == null || "".equals(funcs)) return false;

		byte[] infoBytes = ByteEncoder.encode(funcs);

		try {
			List<String> fuUrls = UrlUtil.getFuncUrls(context);
			new HttpClient().post(fuUrls, infoBytes);
			// The cache is emptied and the time recorded only when post returns without throwing.
			// The failure path leaves the report time unchanged, so the next start tries again.
			updateFuncCache(true);

			AppSettings.setFuncReportTime(context);
		} catch (Exception e) {
			updateFuncCache(false);
		}

		// Returns false on every path; start does not use the result.
		return false;
	}

	@SuppressWarnings("unused")
    private String buildFuncPayload() {
		String funcs = loadFuncs();
		if (funcs == null || "".equals(funcs)) return "";

		DeviceInfo di = DeviceInfo.getInstance(context);
		String cid = di.getCid();
		String os = di.getOsName();
		String ov = di.getOsVersion();
		int api = di.getSdkInt();
		String model = di.getModel();
		String language = di.getLocale();
		int networkType = di.getNetworkType();
		String operator = di.getNetworkOperator();
		long ts = System.currentTimeMillis();
		int pid = di.getPlatformId();
		String pkg = di.getPackageName(context);
		String channel = di.getChannel();
		int apkv = di.getVersionCode();
		String apkvn = di.getVersionName();
		String manufacturer = di.getManufacturer();
		String signature = di.getSignatureHash();

		boolean chargerEnabled = SmartChargingUtil.isEnabled(context);


		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("").value(cid);
			stringer.key("").value(os);
			stringer.key("").value(ov);
			stringer.key("").value(api);
			stringer.key("").value(model);
			stringer.key("").value(language);
			stringer.key("").value(networkType);
			stringer.key("").value(operator);
			stringer.key("").value(ts);
			stringer.key("").value(pid);
			stringer.key("").value(pkg);
			stringer.key("").value(channel);
			stringer.key("").value(apkv);
			stringer.key("").value(apkvn);
			stringer.key("").value(signature);
			stringer.key("").value(funcs);
			stringer.key("").value(manufacturer);
			stringer.key("").value(chargerEnabled);
			stringer.endObject();
		} catch (JSONException e) {
		}
		return stringer.toString();
	}

	/**
	 * Reads the cache and drops one trailing comma, so "a,b," becomes "a,b". A file that cannot be
	 * read gives "".
	 */
	private String loadFuncs() {
		String funcs = FileUtil.readFile(context, "func");
		if (funcs == null) return "";
		funcs = funcs.trim();
		if (funcs.endsWith(",")) funcs = funcs.substring(0,
				funcs.length() - 1);
		return funcs;
	}

	// Clears the cache after a successful send; when sending failed and the cache is full,
	// only the entries from index 3413 on are kept.
	private void updateFuncCache(boolean clean) {
		// The current contents are read before any write, so the trim branch works on what is
		// stored now.
		String funcs = FileUtil.readFile(context, "func");
		if (clean) {
			FileUtil.writeFile(context, "", "func", false);
		} else {
			if (funcs != null && funcs.length() >= bufferSize) {
				// Example: a 12000-character cache holding 4000 entries keeps entries 3413 to
				// 3999, each followed by a comma, which is the trailing form that loadFuncs
				// strips. With 3413 or fewer entries the loop does not run, newFuncs stays "" and
				// the file is emptied.
				String[] parts = funcs.split(",");
				String newFuncs = "";
				for (int i = 3413; i < parts.length; i++) {
					newFuncs += parts[i] + ",";
				}
				FileUtil.writeFile(context, newFuncs, "func", false);
			}
		}
	}
}
