/*
 * Lazily created singleton that reports the device model and manufacturer, the memory
 * ActivityManager says is available, and total memory parsed from /proc/meminfo. getInstance
 * stores the application context rather than the caller's context. The first caller's context is
 * the one kept, and contexts passed by later callers are ignored.
 */
package wonder.city.baseutility.utility.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoProvider {

    private TelephonyManager telephony = null;

    private Context context = null;

    private static DeviceInfoProvider instance = null;

    private DeviceInfoProvider(Context ct) {
        if (telephony == null) {
            telephony = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        }
        context = ct;
    }

    public static DeviceInfoProvider getInstance(final Context ct) {
        if (instance == null) {
            instance = new DeviceInfoProvider(ct.getApplicationContext());
        }
        return instance;
    }


    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Uses the context passed in, not the stored one; the result is in bytes as reported by
     * ActivityManager.MemoryInfo.
     */
    public long getAvailableMemory(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public long getTotalMemory(Context mContext) {
        String memInfoPath = "/proc/meminfo";
        long bytesPerKb = 1024;
        String[] fields;
        Long totalMemory = 0L;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 1024);
            // Only the first line is read, expected in a form like "MemTotal: 2048000 kB".
            // Splitting on whitespace makes field 1 the kB count, so 2048000 becomes 2097152000
            // bytes.
            String firstLine = reader.readLine();
            fields = firstLine.split("\\s+");

            if (fields.length >= 2) {
                totalMemory = Long.valueOf(fields[1]) * bytesPerKb;
            }

            reader.close();
        } catch (IOException | OutOfMemoryError e) {
        }
        // Stays 0 when the file cannot be read or the first line has fewer than two fields.
        return totalMemory;
    }

}
