package smart.cleaner.booster.utility.net;

import android.content.Context;

import wonder.city.utility.NetworkTypeUtil;

/**
 * Network state as NetworkTypeUtil gives it; 0 means not connected.
 */
public class NetworkUtil {

    public static int getNetworkType(Context context) {
        return NetworkTypeUtil.getNetworkType(context);
    }

    public static int getNetworkState(Context context) {
        return NetworkTypeUtil.getNetworkType(context);
    }
}
