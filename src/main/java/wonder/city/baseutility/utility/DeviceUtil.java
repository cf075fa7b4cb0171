/*
 * Reports the Android API level of the running device.
 */
package wonder.city.baseutility.utility;

import android.os.Build;

/**
 * Device facts.
 */
public class DeviceUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
