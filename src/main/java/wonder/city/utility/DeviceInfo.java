/*
 * Application-wide singleton that gathers identifiers and environment facts for the device and the
 * app. These include the stored cid, Android ID, build and OS fields, locale, network type, app
 * version, the signing certificate's MD5, and telephony details. It holds the application context
 * and a TelephonyManager obtained once in the constructor, and each method reads them on demand
 * without caching. Lookups that fail fall back to defaults instead of throwing: -1 or an empty
 * string for version data, and empty or false for telephony values blocked by a SecurityException.
 */
package wonder.city.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    private TelephonyManager telephony = null;

    private Context context = null;

    private static DeviceInfo instance = null;

    /**
     * Protected so subclasses can call it, but getInstance always builds a plain DeviceInfo.
     */
    protected DeviceInfo(Context ct) {
        if (telephony == null) {
            telephony = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        }
        context = ct;
    }

    /**
     * The first caller's application context is kept, and contexts from later calls are ignored.
     */
    public static DeviceInfo getInstance(final Context ct) {
        if (instance != null) {
            return instance;
        } else {
            instance = new DeviceInfo(ct.getApplicationContext());
            return instance;
        }
    }

    public String getCid() {
        SharedPreferences sharedPref = context.getSharedPreferences("cid", Context.MODE_PRIVATE);
        // Gives an empty string when no cid has been stored; the result is trimmed of surrounding
        // whitespace.
        String cid = sharedPref.getString("cid", "");
        if (cid == null) {
            cid = "";
        }
        return cid.trim();
    }

    public int getProtocolVersion() {
        return 1;
    }

    public String getAndroidId() {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Takes its own context, so the version is that context's package's version; -1 signals that
     * the lookup failed.
     */
    public int getVersionCode(Context ct) {
        String packageName;
        int versionCode = -1;
        try {
            packageName = getPackageName(ct);
            PackageInfo packageInfo = ct.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ex) {
        }

        return versionCode;
    }

    public String getVersionName(Context ct) {
        String packageName;
        String versionName = "";
        try {
            packageName = getPackageName(ct);
            PackageInfo packageInfo = ct.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception ex) {
        }

        return versionName;
    }

    /**
     * Hashes the first signing certificate's char string with MD5. It returns an empty string when
     * there are no signatures or the lookup throws, and null if Md5Util returns null.
     */
    public String getSignatureHash() {
        String md5 = "";
        try {
            String packageName = getPackageName(context);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sign = packageInfo.signatures;
            if (sign == null || sign.length == 0) {
                return "";
            }
            md5 = Md5Util.md5(sign[0].toCharsString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5;
    }

    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getOsName() {
        return "android";
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Joins language and country with an underscore, so "en" and "US" give "en_US"; a locale with
     * no country gives just "en".
     */
    public String getLocale() {
        android.content.res.Configuration conf = context.getResources().getConfiguration();
        java.util.Locale locale = conf.locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (!"".equals(country)) {
            lang = lang + "_" + country;
        }
        return lang;
    }

    public String getPlaceholder() {
        return "";
    }

    /**
     * Uses the codes defined by NetworkTypeUtil: 0 none, 1 Wi-Fi, 2 to 4 for mobile generations,
     * 10 other mobile, 100 other network.
     */
    public int getNetworkType() {
        return wonder.city.utility.NetworkTypeUtil.getNetworkType(context);
    }

    /**
     * This and the telephony getters below catch only SecurityException, thrown when the needed
     * permission is missing, and then return their initial default.
     */
    public String getSimSerialNumber() {
        String serialNumber = "";

        try {
            serialNumber = telephony.getSimSerialNumber();
        } catch (SecurityException e) {
        }

        return serialNumber;
    }

    public String getSimCountry() {
        String country = "";

        try {
            country = telephony.getSimCountryIso();
        } catch (SecurityException e) {
        }

        return country;
    }

    public String getNetworkOperator() {
        String operator = "";

        try {
            operator = telephony.getNetworkOperator();
        } catch (SecurityException e) {
        }

        return operator;
    }

    public String getNetworkCountry() {
        String country = "";

        try {
            country = telephony.getNetworkCountryIso();
        } catch (SecurityException e) {
        }

        return country;
    }

    public boolean isNetworkRoaming() {
        boolean roaming = false;

        try {
            roaming = telephony.isNetworkRoaming();
        } catch (SecurityException e) {
        }

        return roaming;
    }

}
