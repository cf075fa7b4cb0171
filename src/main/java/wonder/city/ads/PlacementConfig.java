/*
 * Reads one interstitial placement config from the JSON text ConfigSync stores under sfplc in
 * "snmad", using the first of up to three ids that has an entry. Callers build an instance, check
 * isInvalid and then read the public ids; AdPreloader passes the external id twice.
 */
package wonder.city.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The ids and network order of an interstitial placement config (1001 to 1009), from the remote
 * config ConfigSync stores. The config id is tried first, then each external id in turn; a config
 * without ids is invalid.
 */
public class PlacementConfig {
    /** The "snmad" key that holds the remote placement configs, a JSON object keyed by config id. */
    public static final String PREF_KEY = "sfplc";

    /**
     * Facebook placement requested first; fillPlacementId is requested only when it fails (see
     * AdPreloader).
     */
    public String cpmPlacementId;
    public String fillPlacementId;
    /**
     * AdMob units, cpm first and then fill.
     */
    public String cpmUnitId;
    public String fillUnitId;
    public String extraAdId;
    /** The network order as hex digits (see InterstitialAdLoader); 0 when the config sets none. */
    public int adMode;

    public PlacementConfig(Context context, int configId, int externalId, int externalId2) {
        JSONObject configs = readConfigs(context);
        JSONObject config = null;
        // Only the first id that is positive and has an object entry is used. Example: configId
        // 1003 with no entry and externalId 1005 with one picks 1005. Ids of zero or less are
        // skipped.
        for (int id : new int[]{configId, externalId, externalId2}) {
            if (config == null && id > 0 && configs != null) {
                config = configs.optJSONObject(String.valueOf(id));
            }
        }
        if (config != null) {
            // Keys the config lacks stay null. When no config is found, every id stays null and
            // adMode stays 0, which makes the instance invalid.
            cpmPlacementId = config.optString("cpmPid", null);
            fillPlacementId = config.optString("fillPid", null);
            cpmUnitId = config.optString("cpmUnit", null);
            fillUnitId = config.optString("fillUnit", null);
            extraAdId = config.optString("extra", null);
            adMode = config.optInt("mode", 0);
        }
    }

    public boolean isInvalid() {
        // Invalid only when all four network ids are empty; extraAdId does not count.
        return TextUtils.isEmpty(cpmPlacementId) && TextUtils.isEmpty(fillPlacementId)
                && TextUtils.isEmpty(cpmUnitId) && TextUtils.isEmpty(fillUnitId);
    }

    /** Whether shown-or-not cached interstitials are dropped after a show attempt ("sfcal"). */
    public static boolean isCacheAllowed(Context context) {
        // Defaults to true until ConfigSync stores sfcal.
        return context.getSharedPreferences("snmad", Context.MODE_PRIVATE).getBoolean("sfcal", true);
    }

    public static boolean hasRemoteConfig(Context context) {
        return readConfigs(context) != null;
    }

    private static JSONObject readConfigs(Context context) {
        String text = context.getSharedPreferences("snmad", Context.MODE_PRIVATE).getString(PREF_KEY, "");
        try {
            // Missing, empty and malformed text all give null, which hasRemoteConfig reports as no
            // config.
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
