/*
 * Collects device and app attributes from DeviceInfo into a string map and adds an exception's
 * message and location to it. Both logging methods build the same base map through
 * buildDeviceParams and then put the message under "message" and the caller's label under "place".
 */
package smart.cleaner.booster.utility;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import smart.cleaner.booster.utility.system.DeviceInfo;

public class ErrorReport {


    /**
     * Builds a new HashMap on each call. Values come straight from DeviceInfo, so any of them may
     * be null, which HashMap accepts.
     */
    private static Map<String, String> buildDeviceParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        DeviceInfo di = DeviceInfo.getInstance(context);
        String model = di.getModel();
        String manufacturer = di.getManufacturer();
        String osVersion = di.getOsVersion();
        int versionCode = di.getVersionCode();
        String versionName = di.getVersionName();
        String cid = di.getCid();
        // The platform id and version code are turned into strings by concatenation so that every
        // value in the map is a String.
        String platformId = "" + di.getPlatformId();
        String mcc = di.getNetworkOperator();

        params.put("cid", cid);
        params.put("manufacturer", manufacturer);// 手机厂商
        params.put("model", model);// 手机型号
        params.put("osVersion", osVersion);// Android系统版本
        params.put("vc", "" + versionCode);// 版本号
        params.put("vn", versionName);// 版本名称
        params.put("pid", platformId);
        params.put("mcc", mcc);

        return params;
    }


    public static void logException(Context context, Exception exception, String who, String when) {
        // getMessage may return null, and in that case "message" maps to null.
        String message = exception.getMessage();
        Map<String, String> params = buildDeviceParams(context);

        params.put("message", message);
        params.put("place", who);
    }

    public static void logOutOfMemory(Context context, OutOfMemoryError exception, String who, String when) {
        String message = exception.getMessage();
        Map<String, String> params = buildDeviceParams(context);

        params.put("message", message);
        params.put("place", who);
    }
}
