/*
 * Reads the size and free space of the primary external storage into a StorageInfo through StatFs.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static StorageInfo getStorageInfo(Context context) {
        StorageInfo info = new StorageInfo();
        try {
            // getTotalBytes and getAvailableBytes are API 18 calls.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            info.total = statFs.getTotalBytes();
            // Available bytes are what apps may use, which can be less than the raw free blocks.
            info.free = statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // storage not mounted: leave 0
        }
        return info;
    }
}
