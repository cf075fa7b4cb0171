/*
 * Installed by init as the process default handler. On a crash it starts a thread that posts a
 * JSON summary, writes device fields and the stack chain to a log under the app's external files
 * directory, and, when a network is present, uploads that log on a second thread. The crashing
 * thread waits on the static handled flag, finishes the host Activity, then hands the crash to the
 * previous handler. The summary thread is never waited for. context, deviceInfo and crashFilePath
 * are shared between the crashing thread and both workers.
 */
package smart.cleaner.booster.crash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONStringer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.net.ByteEncoder;
import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.ExternalStorage;
import smart.cleaner.booster.utility.system.FileTextReader;
import smart.cleaner.booster.utility.system.UrlUtil;

/**
 * Process-wide uncaught exception handler. It writes a crash log and sends a report. When online
 * it uploads the log; then it passes the crash to the previous handler.
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String className = CrashHandler.class.getName();
	private  Context context;
	/**
	 * Entries are added and overwritten by key and are never cleared.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Eager singleton; the private constructor means getInstance is the only way to get it.
	 */
	private static CrashHandler instance = new CrashHandler();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private String crashFilePath = "";
	/**
	 * The flag is only ever set to true, so once it is set, later crashes do not wait.
	 */
	private static boolean handled = false;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		// The previous default is kept so a crash can be passed on to it; a second init keeps it.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// handleCrash returns true only when it started the upload thread.
		if (!handleCrash(e)) {
			// No upload thread was started, so the wait below ends at once.
			handled = true;
		} 
		// Blocks the crashing thread, polling every 200 ms, until the upload thread sets handled.
		while(!handled) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}
		}
		finishHostActivity();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

	private void finishHostActivity() {
		if(context instanceof Activity){
			((Activity)context).finish();
		}
	}

	private boolean handleCrash(Throwable ex) {
		// A null throwable skips logging entirely; the crash is simply passed on.
		if (ex == null) {
			return false;
		}
		if (AppListLoader.isDebugMode(context)) {
			ex.printStackTrace();
		}
		// This report thread runs alongside log writing, and nothing waits for it.
		new Thread() {
			public void run() {
				sendReport();
			};
		}.start();
		// Device info must be collected before saveCrashLog, because the log lists these entries.
		collectDeviceInfo(context);
		crashFilePath = saveCrashLog(ex, false);
		// A null or empty path means no external media or a failed write, so no upload happens.
		if (crashFilePath == null || "".equals(crashFilePath)) {
			return false;
		} 
		
		// Network type 0 is treated as offline.
		if (NetworkUtil.getNetworkType(context) == 0) {
			return false;
		} else {
			new Thread() {
				public void run() {
					uploadCrashFile();
					// handled is set once uploadCrashFile returns, whether or not the upload
					// succeeded.
					handled = true;
				};
			}.start();
			return true;
		}
	}
	
	public boolean uploadCrashFile() {
		boolean uploaded = false;
		HttpClient client = new HttpClient();
		File crashFile = new File(crashFilePath);
		// The path comes from the field that handleCrash set before starting this thread. The
		// network is checked again here.
		if (crashFile.exists() && NetworkUtil.getNetworkType(context) != 0) {
			try {
				String reply = client.uploadFile(crashFile,
						UrlUtil.getCrashUploadUrls(context).get(0), 20000);
				// Any non-null reply counts as success and deletes the file. A failed upload
				// leaves the file on disk.
				if (!(reply == null)) {
					uploaded = true;
					crashFile.delete();
				} else {
					uploaded = false;
				}
			} catch (Exception e) {
				uploaded = false;
			}
		}
		return uploaded;
	}

	public void collectDeviceInfo(Context ctx) {
		DeviceInfo info = DeviceInfo.getInstance(ctx);
		String versionName = info.getVersionName();
		int versionCode = info.getVersionCode();
		String clientId = info.getClientId();
		String osVersion = info.getOsVersion();
		long totalMemory = info.getTotalMemory(ctx);
		long availMemory = info.getAvailMemory(ctx);
		String packageName = info.getPackageName(ctx);
		String sign = info.getSignature();
		String anid = info.getAndroidId();
		deviceInfo.put("versionName", versionName);
		deviceInfo.put("versionCode", Integer.toString(versionCode));
		deviceInfo.put("clientId", clientId);
		deviceInfo.put("osVersion", osVersion);
		deviceInfo.put("totalMemory", "" + totalMemory);
		deviceInfo.put("availMemory", "" + availMemory);
		deviceInfo.put("p", packageName);
		deviceInfo.put("h", sign);
		deviceInfo.put("anid", anid);
		deviceInfo.put("releaseMode", Boolean.toString(true));

		deviceInfo.put("locale", info.getLocale());
		deviceInfo.put("screenResolution", info.getScreenResolution());
		
		// Reflection copies every declared field of Build as name=value. Fields that throw, such
		// as non-static ones read with a null receiver, or null values, are skipped by the catch.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * handleCrash passes toServer as false, so the result is the file path. With true, it is the
	 * file's text when that text is not blank.
	 */
	private String saveCrashLog(Throwable ex, boolean toServer) {
		Throwable throwable = null;
		StringBuffer buff = new StringBuffer();
		// HashMap iteration order is unspecified, so key order in the log can vary.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			buff.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Each cause in the chain is also printed as its own trace after the main one.
		for (throwable = ex.getCause(); throwable != null; throwable = throwable
				.getCause()) {
			throwable.printStackTrace(printWriter);
		}
		printWriter.close();
		String result = writer.toString();
		buff.append(result);
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The millisecond suffix keeps names distinct within the same second, e.g.
			// "sc_c_f_<time>_<millis>.log".
			String fileName = "sc_c_f_" + time + "_" + timestamp + ".log";

			// Without mounted external storage, nothing is written and null is returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = ExternalStorage.getExternalFilesPath(context, null);
				// Both "/x/files" and "/x/files/" become "/x/files/crash/".
				if (path.endsWith("/")) {
					path = path + "crash/";
				} else {
					path = path + "/crash/";
				}
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fileFullName = path + fileName;
				FileOutputStream fos = new FileOutputStream(fileFullName);
				try {
					fos.write(buff.toString().getBytes());
				} finally {
					fos.close();
				}
				if (toServer) {
					String content = FileTextReader.read(fileFullName);
					if (null != content && !"".equals(content.trim())) {
						return content;
					} else {
						return fileFullName;
					}
				}

				return fileFullName;
			}
		} catch (Exception e) {
		}
		// Any exception while writing, and the unmounted case, both end here with null.
		return null;
	}

	public boolean sendReport() {

		if (NetworkUtil.getNetworkType(context) == 0) {
			return false;
		}
		String json = buildReportJson();
		// The JSON is encoded by ByteEncoder, and the whole URL list is handed to post.
		byte[] data = ByteEncoder.encode(json);
		try {
			List<String> urls = UrlUtil.getCrashUrls(context);
			HttpClient httpClient = new HttpClient();
			httpClient.post(urls, data);
		} catch (Exception e) {
			// Only an exception counts as failure; post's own result is not checked.
			return false;
		}
		return true;
	}

	private String buildReportJson() {
		DeviceInfo info = DeviceInfo.getInstance(context);
		int appId = info.getAppId();
		String packageName = info.getPackageName(context);
		int versionCode = info.getVersionCode();
		String versionName = info.getVersionName();
		String clientId = info.getClientId();
		// Key c6 is always sent as an empty string.
		String empty = "";
		String androidId = info.getAndroidId();
		String model = info.getModel();
		String osVersion = info.getOsVersion();
		int sdkInt = info.getSdkInt();
		String channel = info.getChannel();
		String carrier = info.getCarrier();
		String signature = info.getSignature();

		JSONStringer js = new JSONStringer();

		try {
			// The object has keys c1 to c13 in a fixed order, e.g.
			// {"c1":appId,"c2":packageName,...,"c13":signature}.
			js.object();
			js.key("c1");
			js.value(appId);

			js.key("c2");
			js.value(packageName);
			js.key("c3");
			js.value(versionCode);
			js.key("c4");
			js.value(versionName);
			js.key("c5");
			js.value(clientId);
			js.key("c6");
			js.value(empty);
			js.key("c7");
			js.value(androidId);
			js.key("c8");
			js.value(model);
			js.key("c9");
			js.value(osVersion);
			js.key("c10");
			js.value(sdkInt);
			js.key("c11");
			js.value(channel);
			js.key("c12");
			js.value(carrier);
			js.key("c13");
			js.value(signature);

			js.endObject();
		} catch (JSONException e) {

		}

		return js.toString();
	}

}
