/*
 * Wraps a loaded ad with the time it was stored, so caches can tell stale entries from fresh ones.
 * isValidPlacement applies the same test to NativeAdManager's map.
 */
package wonder.city.ads;

import android.text.TextUtils;

import wonder.city.ad.cache.NativeAdManager;

/**
 * A loaded Facebook ad (native or interstitial) and the time it was stored; like
 * ads2.InterstitialEntry and ads2.NativeEntry, it counts as expired after 58 minutes.
 */
public class CachedAd {
    /**
     * Typed as Object so native and interstitial ads share one wrapper; users cast it back.
     */
    public Object ad;
    public long loadedAt;

    public CachedAd(Object ad) {
        this.ad = ad;
        // The clock starts at construction, so the ad should be wrapped as soon as it has loaded.
        this.loadedAt = System.currentTimeMillis();
    }

    public boolean isExpired() {
        // 3480000 ms is 58 minutes, and the test is strictly greater. Example: an ad stored at
        // 10:00 is still fresh at exactly 10:58 and expired right after.
        return (System.currentTimeMillis() - loadedAt) > 3480000;
    }

    /**
     * Returns true when a load is needed: the placement id is empty, or NativeAdManager holds no
     * unexpired ad for it.
     */
    public static boolean isValidPlacement(String placementId) {
        // An empty id gives true, the same answer as a placement that needs a load.
        if (TextUtils.isEmpty(placementId)) {
            return true;
        }
        CachedAd entry = NativeAdManager.loadedAds.get(placementId);
        return entry == null || entry.ad == null || entry.isExpired();
    }
}
