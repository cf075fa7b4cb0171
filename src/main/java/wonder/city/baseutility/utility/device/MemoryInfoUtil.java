/*
 * Static helper that returns the bytes of memory the system reports as available, read through
 * ActivityManager.MemoryInfo for the given context.
 */
package wonder.city.baseutility.utility.device;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryInfoUtil {
    static String tag = "MomeryManager";

    public static long getAvailableMemory(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long availMem = 0;
}
