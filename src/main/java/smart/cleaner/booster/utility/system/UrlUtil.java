/*
 * Returns the ordered list of endpoint URLs for each server purpose. Each getter reads numbered
 * keys built from its own prefix, such as configUrl1, configUrl2, and so on, from one private
 * SharedPreferences file. It stops at the first blank or missing entry. When nothing was stored,
 * it falls back to the matching list on DefaultUrls.getInstance(). At most six stored keys are
 * read per purpose.
 */
package smart.cleaner.booster.utility.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.utility.settings.DefaultUrls;

public class UrlUtil {

	private static String TAG = "UrlUtil";

	/**
	 * Example: if regUrl1 and regUrl2 are stored and regUrl3 is blank, the result has two URLs,
	 * and regUrl4 onward is never read even if set. If regUrl1 is missing, the default regUrls
	 * list is returned.
	 */
	public static List<String> getRegUrls(Context context) {
		// The loop appends i + 1, so the keys run from suffix 1 to suffix 6.
		int maxIndex = 6;
		
		String ENC_REG_URL_ARR_TAG_PREFIX = "regUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			// Every getter in this class opens the same preferences file with MODE_PRIVATE.
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_REG_URL_ARR_TAG_PREFIX + (i + 1), "");
					// A value that is only whitespace counts as blank and ends the list. Non-blank
					// values are added untrimmed, so surrounding spaces are kept.
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		// urls is never null here because it starts as a new list. Only the empty case selects the
		// defaults.
		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().regUrls;
		}

		return urls;

	}

	/**
	 * Follows the same lookup as getRegUrls, using this method's own key prefix, and falls back to
	 * pushUrls.
	 */
	public static List<String> getPushUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_PULL_URL_ARR_TAG_PREFIX = "";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_PULL_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().pushUrls;
		}

		return urls;

	}

	/**
	 * Reads keys gbUrl1 to gbUrl6 and falls back to gbUrls.
	 */
	public static List<String> getGbUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_GB_URL_ARR_TAG_PREFIX = "gbUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_GB_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().gbUrls;
		}

		return urls;

	}

	/**
	 * Used by InfoReporter for the config request. The whole ordered list goes to HttpClient, so
	 * configUrl1 comes first, then the following keys.
	 */
	public static List<String> getConfigUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_CONFIG_URL_ARR_TAG_PREFIX = "configUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_CONFIG_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().configUrls;
		}

		return urls;

	}

	/**
	 * Reads keys updateUrl1 to updateUrl6 and falls back to updateUrls.
	 */
	public static List<String> getUpdateUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_APP_UPDATE_URL_ARR_TAG_PREFIX = "updateUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_APP_UPDATE_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().updateUrls;
		}

		return urls;

	}

	/**
	 * Reads keys crashUrl1 to crashUrl6 and falls back to crashUrls.
	 */
	public static List<String> getCrashUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_CRASH_URL_ARR_TAG_PREFIX = "crashUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_CRASH_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().crashUrls;
		}

		return urls;

	}

	/**
	 * Used by FuncReporter.sendFunc. Reads keys funcUrl1 to funcUrl6 and falls back to funcUrls.
	 */
	public static List<String> getFuncUrls(Context context) {
		int maxIndex = 6;
		
		String ENC_FUNC_URL_ARR_TAG_PREFIX = "funcUrl";
		List<String> urls = new ArrayList<String>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_FUNC_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().funcUrls;
		}

		return urls;

	}

	/**
	 * Reads keys crashUploadUrl1 to crashUploadUrl6 and falls back to crashUploadUrls.
	 */
	public static List<String> getCrashUploadUrls(Context context) {
		int maxIndex = 6;

		String ENC_CRASH_UPLOAD_URL_ARR_TAG_PREFIX = "crashUploadUrl";
		List<String> urls = new ArrayList<>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_CRASH_UPLOAD_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().crashUploadUrls;
		}

		return urls;

	}

	/**
	 * Reads keys feedbackUrl1 to feedbackUrl6 and falls back to feedbackUrls. A gap, such as a
	 * blank feedbackUrl2, hides every later key.
	 */
	public static List<String> getFeedbackUrls(Context context) {
		int maxIndex = 6;

		String ENC_FEEDBACK_URL_ARR_TAG_PREFIX = "feedbackUrl";
		List<String> urls = new ArrayList<>();
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			if (p != null) {
				for (int i = 0; i < maxIndex; i++) {
					String url = p.getString(ENC_FEEDBACK_URL_ARR_TAG_PREFIX + (i + 1), "");
					if (url != null && !"".equals(url.trim())) {
						urls.add(url);
					} else {
						break;
					}
				}
			}
		}

		if (urls == null || urls.size() == 0) {
			urls = DefaultUrls.getInstance().feedbackUrls;
		}

		return urls;

	}
}
