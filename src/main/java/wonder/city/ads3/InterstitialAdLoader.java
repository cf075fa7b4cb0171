/*
 * Shows one cached interstitial ad from two Facebook placements and two Google units, trying them
 * in an order encoded as hex digits. Each public entry point fills the id fields from resources,
 * stored overrides, a placement config or its arguments. The three set loaders and
 * loadWithPlacement then set the order code and call loadCachedAds. loadCachedAds walks the digits
 * through loadWithCode, then drops all four ids from both caches unless cacheEnabled is false.
 * destroy frees the cached entries of this loader's ids, and the static releaseAll clears the tag
 * registry and both caches wholesale.
 */
package wonder.city.ads3;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import wonder.city.ads.AdModePrefs;
import wonder.city.ads.AdPidStore;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.CachedAd;
import wonder.city.ads.PlacementConfig;
import wonder.city.ad.cache.InterstitialAdCache;
import wonder.city.ads2.InterstitialCache;
import wonder.city.res.AppResources;

/**
 * Interstitial ad loader and cache showing manager.
 */
public class InterstitialAdLoader {

    /**
     * Facebook placement ids go to InterstitialAdCache (digits 1 and 2), while the Google unit ids
     * below go to InterstitialCache (digits 3 and 4).
     */
    private String cpmPlacementId;
    private String fillPlacementId;
    private String cpmUnitId;
    private String fillUnitId;
    private String extraAdId;
    /**
     * Order code read by loadWithCode, one network per hex digit, most significant first; it comes
     * from AdModePrefs or from the placement config.
     */
    private int adType;
    /**
     * When true, loadCachedAds removes all four ids from both caches after a show attempt; only
     * the constructor sets it true, so once loadWithPlacement clears it, it stays false for the
     * rest of this instance's life.
     */
    private boolean cacheEnabled;
    private int attempts;

    public InterstitialAdLoader() {
        cacheEnabled = true;
        attempts = 0;
    }

    /**
     * Set the CPM,Fill networks and show cached ads.
     */
    private boolean loadConfig(Context context, int k1, int k2, int k3, int k4) {
        // k1 and k2 are the string resources of the Google CPM and fill units, k3 and k4 those of
        // the Facebook CPM and fill placements.
        cpmUnitId = context.getString(k1);
        fillUnitId = context.getString(k2);
        cpmPlacementId = context.getString(k3);
        fillPlacementId = context.getString(k4);
        adType = AdModePrefs.getAdMode(context);
        return loadCachedAds();
    }

    private boolean loadCachedAds() {
        // Tries the saved order first; only if nothing was shown does the fixed fallback code get
        // a second pass over the same four ids.
        boolean result = loadWithCode(adType);
        if (!result) {
            result = loadWithCode(79140);
        }
        // Cleanup runs whether or not an ad was shown, so all four ids lose their cached entries
        // after one attempt.
        if (cacheEnabled) {
            InterstitialAdCache.remove(cpmPlacementId);
            InterstitialAdCache.remove(fillPlacementId);
            InterstitialCache.removeCached(cpmUnitId);
            InterstitialCache.removeCached(fillUnitId);
        }
        return result;
    }

    /**
     * Shows the cached interstitial ads in the order given by the hex digits of the code:
     * 1 and 2 are the Facebook placements, 3 and 4 the Google units.
     */
    private boolean loadWithCode(int code) {
        boolean status = false;
        List<Integer> netList = new ArrayList<>();
        // Splits the code into hex digits from the lowest up, inserting each at the front so the
        // list ends most significant first; 8 rounds cover all 32 bits and the unsigned shift ends
        // a negative code. Example: 0x213 gives [3], then [1,3], then [2,1,3] with code 0; a code
        // of 0 yields [0].
        for (int i = 0; i < 8; i++) {
            netList.add(0, code & 0xF);
            code >>>= 4;
            if (code == 0) break;
        }
        // Digits other than 1 to 4 match no case and are skipped; the loop stops at the first show
        // call that returns true, so later ids are not tried.
        for (int net : netList) {
            switch (net) {
                case 1:
                    status = InterstitialAdCache.show(cpmPlacementId);
                    break;
                case 2:
                    status = InterstitialAdCache.show(fillPlacementId);
                    break;
                case 3:
                    status = InterstitialCache.showCached(cpmUnitId);
                    break;
                case 4:
                    status = InterstitialCache.showCached(fillUnitId);
                    break;
            }
            if (status) break;
        }
        return status;
    }

    private boolean refreshAndLoad(Context context) {
        adType = AdModePrefs.getAdMode(context);
        return loadCachedAds();
    }

    /**
     * Sets the set 22 placements from the resources, overridden by stored ids, and calls loadCachedAds.
     */
    public boolean loadSet22(Context context) {
        cpmPlacementId= context.getString(AppResources.AdUnitStrings.PIDC22);
        fillPlacementId = context.getString(AppResources.AdUnitStrings.PIDF22);
        cpmUnitId = context.getString(AppResources.AdUnitStrings.UnitADId22_CPM);
        fillUnitId = context.getString(AppResources.AdUnitStrings.UnitADId22_Fill);
        // Each resource value is both the lookup key and the default, so a value stored under that
        // id replaces it and its absence keeps the resource value.
        cpmPlacementId= AdPidStore.getAdPidOrDefault(context, cpmPlacementId, cpmPlacementId);
        fillPlacementId= AdPidStore.getAdPidOrDefault(context, fillPlacementId, fillPlacementId);
        cpmUnitId= AdPidStore.getAdPidOrDefault(context, cpmUnitId, cpmUnitId);
        fillUnitId= AdPidStore.getAdPidOrDefault(context, fillUnitId, fillUnitId);
        return refreshAndLoad(context);
    }

    /**
     * Ads with CPM, Fill networks of set 20.
     */
    public boolean loadSet20(Context context) {
        return loadConfig(context, AppResources.AdUnitStrings.UnitADId20_CPM, AppResources.AdUnitStrings.UnitADId20_Fill,
                AppResources.AdUnitStrings.PIDC20, AppResources.AdUnitStrings.PIDF20);
    }

    /**
     * Ads with CPM, Fill networks of set 21.
     */
    public boolean loadSet21(Context context) {
        return loadConfig(context, AppResources.AdUnitStrings.UnitADId21_CPM, AppResources.AdUnitStrings.UnitADId21_Fill,
                AppResources.AdUnitStrings.PIDC21, AppResources.AdUnitStrings.PIDF21);
    }

    /**
     * Uses the ad ids of the placement config.
     * Placements 1003 to 1005 fall back to placement 1006 when no remote config is there.
     */
    public boolean loadWithPlacement(Context context, int configid, int adConfigExternal) {
        PlacementConfig config = new PlacementConfig(context, configid, adConfigExternal, adConfigExternal);
        boolean res = false;
        if (!config.isInvalid()) {
            cpmPlacementId = config.cpmPlacementId;
            fillPlacementId = config.fillPlacementId;
            cpmUnitId = config.cpmUnitId;
            fillUnitId = config.fillUnitId;
            extraAdId = config.extraAdId;
            adType = config.adMode;
            // Only for configs 1006 and 1007, and only when caching is not allowed, are the cached
            // entries left in place after the attempt.
            if (configid == 1006 || configid == 1007) {
                if (!PlacementConfig.isCacheAllowed(context)) {
                    cacheEnabled = false;
                }
            }
            res = loadCachedAds();
            // Tags of the four ids are removed after the attempt whether or not it succeeded.
            AdTagRegistry.removeTags(cpmPlacementId, fillPlacementId, cpmUnitId, fillUnitId);
            if (res) return true;
        }
        // Reached when the config was invalid or showed nothing; configs 1003 to 1005 then retry
        // with config 1006, passing -1 for both external values and turning cache removal off.
        if (!PlacementConfig.hasRemoteConfig(context)) {
            switch (configid) {
                case 1003:
                case 1004:
                case 1005:
                    PlacementConfig fbConfig = new PlacementConfig(context, 1006, -1, -1);
                    cpmPlacementId = fbConfig.cpmPlacementId;
                    fillPlacementId = fbConfig.fillPlacementId;
                    cpmUnitId = fbConfig.cpmUnitId;
                    fillUnitId = fbConfig.fillUnitId;
                    extraAdId = fbConfig.extraAdId;
                    adType = fbConfig.adMode;
                    cacheEnabled = false;
                    res = loadCachedAds();
                    if (res) return true;
            }
        }
        return res;
    }

    /**
     * Shows a cached interstitial ad for one of the two ids.
     * if neither is shown return false.
     */
    public boolean loadWithIds(String k1, String k2) {
        boolean status = false;
        cpmUnitId = k1;
        fillUnitId = k2;
        // Only the Google cache is used: the first unit is tried before the second, and only the
        // unit that actually showed is removed, leaving the other one cached.
        status = InterstitialCache.showCached(cpmUnitId);
        if (!status) {
            status = InterstitialCache.showCached(fillUnitId);
            if (status) InterstitialCache.removeCached(fillUnitId);
        } else InterstitialCache.removeCached(cpmUnitId);
        return status;
    }

    /**
     * Releases both cached Facebook and Google interstitial ads.
     */
    public void destroy() {
        // Facebook entries are removed and their InterstitialAd destroyed; the Google entries are
        // only removed from their cache.
        CachedAd ad = InterstitialAdCache.remove(cpmPlacementId);
        if (ad != null && ad.ad != null) ((InterstitialAd) ad.ad).destroy();
        CachedAd fadbAdCache = InterstitialAdCache.remove(fillPlacementId);
        if (fadbAdCache != null && fadbAdCache.ad != null) ((InterstitialAd) fadbAdCache.ad).destroy();
        InterstitialCache.removeCached(cpmUnitId);
        InterstitialCache.removeCached(fillUnitId);
    }

    /**
     * Clears the tags and all cached interstitial ads.
     */
    public static void releaseAll() {
        AdTagRegistry.clearTags();
        InterstitialCache.clearCache();
        InterstitialAdCache.destroyAll();
    }
}
