package smart.cleaner.booster.utility.netmanager;

import android.content.Context;

import org.json.JSONStringer;

import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.ByteEncoder;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.UrlUtil;

/**
 * Fetches the gift-box data of the first slot from the gb URLs and keeps the reply in the
 * preferences file "gb" under "gb" plus the slot number.
 */
public class FirstGbTask extends Thread {

    protected final Context context;

    public FirstGbTask(Context context) {
        this.context = context.getApplicationContext();
    }

    protected int slot() {
        return 1;
    }

    @Override
    public void run() {
        if (NetworkUtil.getNetworkState(context) == 0) return;
        DeviceInfo di = DeviceInfo.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("cid").value(di.getCid());
            stringer.key("slot").value(slot());
            stringer.key("pkg").value(di.getPackageName(context));
            stringer.key("vc").value(di.getVersionCode());
            stringer.key("locale").value(di.getLocale());
            stringer.endObject();
            int seed = ByteEncoder.newSeed();
            String reply = new HttpClient().post(UrlUtil.getGbUrls(context),
                    ByteEncoder.encodeWithSeed(stringer.toString(), seed));
            context.getSharedPreferences("gb", Context.MODE_PRIVATE).edit()
                    .putString("gb" + slot(), ByteEncoder.decodeWithSeed(reply, seed)).apply();
        } catch (Exception e) {
        }
    }
}
