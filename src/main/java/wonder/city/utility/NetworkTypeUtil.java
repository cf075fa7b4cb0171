/*
 * Classifies the active network into a small integer code by reading ConnectivityManager's active
 * network info. Wi-Fi, mobile generations (told apart by subtype) and all other network types get
 * separate codes.
 */
package wonder.city.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtil {
    // 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 10 other mobile, 100 other network
    public static int getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        int networkType = 0;
        // Stays 0 when there is no active network or it is not available.
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed subtypes map to 2, 3 or 4; any other mobile subtype, such as
                // HSPA, falls to 10.
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = 4;
                        break;
                    default:
                        networkType = 10;
                }
            } else {
                // Any active network that is neither Wi-Fi nor mobile, such as Ethernet, gets 100.
                networkType = 100;
            }
        }
        return networkType;
    }
}
