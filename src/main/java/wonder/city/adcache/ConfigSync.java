/*
 * Fetches the ad config for this package over the network and spreads the reply across several
 * preference files. startSync checks connectivity and starts a thread that runs sync. sync packs
 * the package name with PayloadCodec, posts it through HttpPoster.postToAnyHost to the dc address
 * list and hands the reply text to apply. apply is static, so a reply obtained any other way is
 * stored the same way. Each preference file gets its own editor, committed with apply, in the
 * order snmad, spadat, adpids, snadru.
 */
package wonder.city.adcache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import wonder.city.ads.AdPidStore;
import wonder.city.ads.AdUrlLists;
import wonder.city.ads.PlacementConfig;
import wonder.city.utility.HttpPoster;
import wonder.city.utility.NetworkTypeUtil;
import wonder.city.utility.PayloadCodec;

/**
 * Fetches the remote ad config from the dc servers and stores it where the ad code reads it: ad
 * modes and switches in "snmad", the interstitial placement configs (PlacementConfig), placement
 * id overrides in "adpids", server address lists in "snadru" and ad intervals in "spadat". The
 * reply is a JSON object whose keys are those preference keys; keys it leaves out keep their
 * values.
 */
public class ConfigSync {
    /**
     * Integer keys copied into "snmad" when the reply has them.
     */
    private static final String[] MODE_KEYS = {"sfadmd", "sfappladmd", "sfappsadsm", "sfappsadExHour", "apkRemoveAdMd"};
    /**
     * Boolean keys also written to "snmad"; sfcal is the one PlacementConfig.isCacheAllowed reads.
     */
    private static final String[] SWITCH_KEYS = {"sfadddc", "sfcal"};
    /**
     * Integer keys written to "spadat", the same file AdSdkHelper.isAdsAllowed reads its delay
     * from.
     */
    private static final String[] INTERVAL_KEYS = {"p_c_t_interval", "r_a_t_interval", "battery_locker_remove_ads_show_time"};

    /**
     * The application context, so the sync thread does not keep an activity alive.
     */
    private final Context appContext;

    public ConfigSync(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Runs on a new thread; nothing is done without a network. */
    public void startSync() {
        // A network type of 0 counts as offline here, and no thread is started.
        if (NetworkTypeUtil.getNetworkType(appContext) == 0)
            return;
        new Thread() {
            @Override
            public void run() {
                sync();
            }
        }.start();
    }

    /**
     * Returns true only when the post succeeded and the whole reply was stored. Any exception,
     * whether from packing, the network or parsing, gives false. Preference files committed before
     * the failing step stay updated; startSync ignores the result.
     */
    boolean sync() {
        try {
            JSONObject request = new JSONObject();
            request.put("pname", appContext.getPackageName());
            // A new random XOR key is drawn for every request.
            byte[] payload = PayloadCodec.pack(request.toString(), PayloadCodec.randomXorKey());
            String reply = new HttpPoster().postToAnyHost(AdUrlLists.getInstance(appContext).dcUrls, payload);
            apply(appContext, reply);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws JSONException when the reply is not a JSON object, or when a present key holds a
     * value of the wrong kind. Editors already committed keep their writes, and the editor being
     * filled at that moment is dropped.
     */
    public static void apply(Context context, String reply) throws JSONException {
        JSONObject json = new JSONObject(reply);
        SharedPreferences.Editor modes = context.getSharedPreferences("snmad", Context.MODE_PRIVATE).edit();
        // Keys the reply leaves out are not touched. A present value that getInt cannot turn into
        // an int throws before modes.apply runs.
        for (String key : MODE_KEYS)
            if (json.has(key)) modes.putInt(key, json.getInt(key));
        for (String key : SWITCH_KEYS)
            if (json.has(key)) modes.putBoolean(key, json.getBoolean(key));
        // The nested object is stored as its JSON text. A missing or non-object value leaves the
        // stored configs as they were.
        JSONObject placements = json.optJSONObject(PlacementConfig.PREF_KEY);
        if (placements != null) modes.putString(PlacementConfig.PREF_KEY, placements.toString());
        modes.apply();

        SharedPreferences.Editor intervals = context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit();
        for (String key : INTERVAL_KEYS)
            if (json.has(key)) intervals.putInt(key, json.getInt(key));
        intervals.apply();

        // Each entry is stored on its own through AdPidStore, so ids the reply does not list keep
        // their earlier overrides.
        JSONObject pids = json.optJSONObject("adpids");
        if (pids != null) {
            Iterator<String> keys = pids.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                AdPidStore.setAdPid(context, key, pids.getString(key));
            }
        }

        // A present list rewrites all six slots of its prefix; an absent list leaves them alone.
        SharedPreferences.Editor urls = context.getSharedPreferences("snadru", Context.MODE_PRIVATE).edit();
        putUrls(urls, json.optJSONArray("xppidUrls"), "xppidUrl");
        putUrls(urls, json.optJSONArray("raUrls"), "raUrl");
        urls.apply();
    }

    /** Up to six addresses under prefix1..prefix6; the rest are cleared. */
    private static void putUrls(SharedPreferences.Editor editor, JSONArray list, String prefix) throws JSONException {
        if (list == null)
            return;
        // Example: a list of two addresses writes raUrl1 and raUrl2 and sets raUrl3 to raUrl6 to
        // the empty string. Entries past the sixth are ignored.
        for (int i = 0; i < 6; i++)
            editor.putString(prefix + (i + 1), i < list.length() ? list.getString(i) : "");
    }
}
