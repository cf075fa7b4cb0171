package wonder.city.adcache;

import android.content.Context;

import com.facebook.ads.NativeAd;

import wonder.city.ad.cache.NativeAdManager;

public class AdCacheCheck {

    // Stale when no snapshot can be read or it was saved more than 58 minutes ago.
    public static boolean isCacheStale(Context ctx, String filename) {
        AdSnapshot snapshot = new AdSnapshot().loadFromFile(ctx, filename);
        if (snapshot == null) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - snapshot.savedAt;
        // Exactly 58 minutes still counts as fresh. A save time in the future gives a negative
        // elapsed value and also counts as fresh.
        return elapsed > 3480000L;
    }

    public static boolean isAdLoaded(String placementId) {
        NativeAd ad = NativeAdManager.getNativeAd(placementId);
        // A null ad from the manager counts as not loaded.
        return ad != null && ad.isAdLoaded();
    }
}
