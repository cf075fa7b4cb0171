package smart.cleaner.booster.utility.system;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

import wonder.city.baseutility.utility.device.DeviceInfoProvider;

/**
 * The device and app fields the app's server requests carry. What wonder.city.utility.DeviceInfo
 * already reads is handed on to it.
 */
public class DeviceInfo extends wonder.city.utility.DeviceInfo {

    private static DeviceInfo instance = null;

    private final Context context;

    private DeviceInfo(Context ct) {
        super(ct);
        context = ct;
    }

    public static DeviceInfo getInstance(final Context ct) {
        if (instance == null) {
            instance = new DeviceInfo(ct.getApplicationContext());
        }
        return instance;
    }

    // The client id the server gave at registration, read back by getCid.
    public void setCid(String cid) {
        context.getSharedPreferences("cid", Context.MODE_PRIVATE).edit().putString("cid", cid).apply();
    }

    public String getClientId() {
        return getCid();
    }

    public void setReferrer(String referrer) {
        context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer).apply();
    }

    public String getReferrer() {
        return context.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrer", "");
    }

    public int getVersionCode() {
        return getVersionCode(context);
    }

    public String getVersionName() {
        return getVersionName(context);
    }

    public String getSignature() {
        return getSignatureHash();
    }

    public String getDeviceMaker() {
        String maker = getManufacturer();
        return maker == null ? "" : maker;
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getCpuSerial() {
        String serial = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    serial = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        return serial;
    }

    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    // The store the app was installed from.
    public String getChannel() {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    // Android is the app's one platform.
    public int getPlatformId() {
        return 1;
    }

    public int getAppId() {
        return getPlatformId();
    }

    public String getScreenResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public long getTotalMemory(Context ctx) {
        return DeviceInfoProvider.getInstance(ctx).getTotalMemory(ctx);
    }

    public long getAvailMemory(Context ctx) {
        return DeviceInfoProvider.getInstance(ctx).getAvailableMemory(ctx);
    }
}
