package smart.cleaner.booster.utility.netmanager;

import android.app.Activity;
import android.content.Context;

import org.json.JSONStringer;

import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.ByteEncoder;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.UrlUtil;

/**
 * Registers the client with the app's server; the reply is the client id that DeviceInfo.getCid
 * reads afterwards.
 */
public class NetworkManager {

    public static void register(Activity activity) {
        final Context context = activity.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                register(context, false);
            }
        }.start();
    }

    /**
     * @param always also when a client id is already stored (to send the install referrer)
     * @return true when the client has an id from the server
     */
    static boolean register(Context context, boolean always) {
        DeviceInfo di = DeviceInfo.getInstance(context);
        if (!always && !"".equals(di.getCid())) return true;
        if (NetworkUtil.getNetworkState(context) == 0) return false;
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("cid").value(di.getCid());
            stringer.key("androidId").value(di.getAndroidId());
            stringer.key("model").value(di.getModel());
            stringer.key("manufacturer").value(di.getManufacturer());
            stringer.key("osVersion").value(di.getOsVersion());
            stringer.key("sdkInt").value(di.getSdkInt());
            stringer.key("locale").value(di.getLocale());
            stringer.key("pkg").value(di.getPackageName(context));
            stringer.key("channel").value(di.getChannel());
            stringer.key("vc").value(di.getVersionCode());
            stringer.key("vn").value(di.getVersionName());
            stringer.key("referrer").value(di.getReferrer());
            stringer.endObject();
            int seed = ByteEncoder.newSeed();
            String reply = new HttpClient().post(UrlUtil.getRegUrls(context),
                    ByteEncoder.encodeWithSeed(stringer.toString(), seed));
            String cid = ByteEncoder.decodeWithSeed(reply, seed).trim();
            if ("".equals(cid)) return false;
            di.setCid(cid);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
