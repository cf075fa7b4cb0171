/*
 * Pairs a loaded interstitial ad with its load time and decides from InterstitialCache.cache
 * whether a unit needs a new load. It does when the id is null or empty, when nothing is cached,
 * when the ad is null, or when the entry is more than 3480000 ms (58 minutes) old.
 */
package wonder.city.ads2;

import android.text.TextUtils;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialEntry {
    public long loadedAt;
    public InterstitialAd ad;

    public InterstitialEntry(long loadedAt, InterstitialAd ad) {
        this.loadedAt = loadedAt;
        this.ad = ad;
    }

    public InterstitialEntry(InterstitialAd ad) {
        this.loadedAt = System.currentTimeMillis();
        this.ad = ad;
    }

    public boolean isExpired() {
        return (System.currentTimeMillis() - loadedAt) > 3480000;
    }

    public static boolean needsLoad(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return true;
        }
        InterstitialEntry entry = InterstitialCache.cache.get(adUnitId);
        return entry == null || entry.ad == null || entry.isExpired();
    }
}
