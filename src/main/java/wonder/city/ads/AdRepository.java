/*
 * Runs the ad request on a background thread and caches the reply as JSON text in shared
 * preferences for AdRenderer to read. refresh gates on network type and AdPrefs before starting a
 * worker thread. The worker builds a JSON description of the device, packs it with PayloadCodec
 * under a key from randomXorKey and posts it through HttpPoster to the list from AdUrlLists. It
 * then parses the reply with AdResponse and stores it. loadSavedAds is static and only reads the
 * cache, so it works without any fetch having run.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import wonder.city.utility.DeviceInfo;
import wonder.city.utility.HttpPoster;
import wonder.city.utility.NetworkTypeUtil;
import wonder.city.utility.PayloadCodec;

/**
 * Fetches ads from the server and stores them in preferences.
 */
public class AdRepository {

    private Context appContext = null;

    /**
     * Set by the worker thread after requestAds returns, whether the request succeeded or failed.
     */
    public boolean ready = false;

    public AdRepository(Context context) {
        appContext = context.getApplicationContext();
    }

    public void refresh() {
        // A network type of 0, or a false isRewardDue, stops here without starting a thread.
        if (NetworkTypeUtil.getNetworkType(appContext) == 0)
            return;

        if (!AdPrefs.isRewardDue(appContext))
            return;

        new Thread() {
            public void run() {
                requestAds();
                ready = true;
            }
        }.start();
    }

    private boolean requestAds() {
        String requestJson = buildRequestBody();
        byte[] payload = PayloadCodec.pack(requestJson, PayloadCodec.randomXorKey());
        try {
            List<String> urls = AdUrlLists.getRaUrls(appContext);
            HttpPoster http = new HttpPoster();
            String rep = http.postToAnyHost(urls, payload);
            // Recorded only after the post returns without throwing and before parsing, so a
            // failed post leaves it unrecorded while an unparseable reply still counts.
            AdPrefs.markRewardRequested(appContext);
            AdResponse response = AdResponse.parseResponse(rep);
            saveAds(appContext, response);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void saveAds(Context context, AdResponse response) {

        // A null or empty response returns without writing, so the previously cached ads remain.
        if (response == null || response.ads == null || response.ads.size() == 0)
            return;

        String jsonText = AdItem.toJsonString(response.ads);
        SharedPreferences sp = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sfras", jsonText);
        editor.apply();
    }

    public static List<AdItem> loadSavedAds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        String sfras = sp.getString("sfras", "");
        // A missing entry reads as the default empty text, which parseList turns into null rather
        // than an empty list.
        return AdItem.parseList(sfras);
    }

    private String buildRequestBody() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(appContext);
        String cid = deviceInfo.getCid();
        String osv = deviceInfo.getOsVersion();
        String model = deviceInfo.getModel();
        String lang = deviceInfo.getLocale();
        String pname = deviceInfo.getPackageName(appContext);
        int vc = deviceInfo.getVersionCode(appContext);
        String simCountry = deviceInfo.getSimCountry();
        String expired = deviceInfo.getNetworkOperator();
        String sign = deviceInfo.getSignatureHash();
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            stringer.key("cid");
            stringer.value(cid);
            stringer.key("osv");
            stringer.value(osv);
            stringer.key("model");
            stringer.value(model);
            stringer.key("lang");
            stringer.value(lang);
            stringer.key("pname");
            stringer.value(pname);
            stringer.key("vc");
            stringer.value(vc);
            stringer.key("simcountry");
            stringer.value(simCountry);
            stringer.key("mcc");
            // The network operator value is written under the key "mcc", and vc goes in as a
            // number, not a string.
            stringer.value(expired);
            stringer.key("sh");
            stringer.value(sign);
            stringer.endObject();
        } catch (JSONException e) {
            if (AdSdkHelper.isDebugEnabled(appContext)) {
                e.printStackTrace();
            }
        }
        return stringer.toString();
    }
}
