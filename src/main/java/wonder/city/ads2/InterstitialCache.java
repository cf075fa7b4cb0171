/*
 * Keeps one loaded interstitial ad per ad unit id in a static map that every instance shares, and
 * fills it on demand. loadAdWithUnit starts a load for the primary unit only when
 * InterstitialEntry.needsLoad finds no usable entry. If that load fails, it tries the secondary
 * unit under the same check. Load callbacks store a timestamped InterstitialEntry and close
 * callbacks remove it again. showCached, removeCached and clearCache work on the same map without
 * an instance, so callers load through an instance and show by unit id alone.
 */
package wonder.city.ads2;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class InterstitialCache {
    /**
     * Set by the constructor or by the latest loadAdWithUnit call; loadAd reuses these ids.
     */
    private String adUnitId;
    private String fallbackUnitId;
    private InterstitialLoader primaryLoader;
    private InterstitialLoader fallbackLoader;

    public InterstitialCache() {
    }

    public InterstitialCache(String adUnitId, String fallbackUnitId) {
        this.adUnitId = adUnitId;
        this.fallbackUnitId = fallbackUnitId;
    }

    /**
     * Keyed by unit id, read by InterstitialEntry.needsLoad, and written by the load callbacks and
     * the static helpers below; a plain HashMap with no locking.
     */
    public static Map<String, InterstitialEntry> cache = new HashMap<>();

    public void loadAd(final Context context) {
        loadAdWithUnit(context, adUnitId, fallbackUnitId);
    }

    public void loadAdWithUnit(final Context context, final String primaryUnitId, final String secondaryUnitId) {
        // Loaders get the application context instead of the caller's, so a pending load does not
        // keep an Activity alive.
        final Context appContext = context.getApplicationContext();
        this.adUnitId = primaryUnitId;
        this.fallbackUnitId = secondaryUnitId;

        // Nothing happens when the primary unit already has a cached ad under 58 minutes old, and
        // the secondary unit is not loaded either. A null or empty id always counts as needing a
        // load.
        if (InterstitialEntry.needsLoad(primaryUnitId)) {
            cache.remove(primaryUnitId);
            primaryLoader = new InterstitialLoader(primaryUnitId);
            // The callbacks release this request's loader, not a newer one in the field.
            final InterstitialLoader loader = primaryLoader;
            primaryLoader.setListener(new InterstitialLoader.InterstitialCallback() {
                private InterstitialEntry entry;

                @Override
                public void onLoaded(InterstitialAd ad, String unitId) {
                    cache.put(unitId, entry = new InterstitialEntry(System.currentTimeMillis(), ad));
                    loader.release();
                }

                @Override
                public void onFailed(InterstitialAd ad, String unitId, int errorCode) {
                    // Primary unit failed: try the secondary unit if it has no usable cached ad
                    if (InterstitialEntry.needsLoad(secondaryUnitId)) {
                        cache.remove(secondaryUnitId);
                        loader.release();
                        fallbackLoader = new InterstitialLoader(secondaryUnitId);
                        final InterstitialLoader fallback = fallbackLoader;
                        fallbackLoader.setListener(new InterstitialLoader.InterstitialCallback() {
                            private InterstitialEntry entry;

                            @Override
                            public void onLoaded(InterstitialAd ad, String unitId) {
                                cache.put(unitId, entry = new InterstitialEntry(System.currentTimeMillis(), ad));
                                fallback.release();
                            }

                            @Override
                            public void onFailed(InterstitialAd ad, String unitId, int errorCode) {
                                fallback.release();
                            }

                            @Override
                            public void onClosed(InterstitialAd ad, String unitId) {
                                // Removes only the entry this fallback listener stored, as the
                                // primary listener's onClosed does.
                                if (cache.get(unitId) == entry) cache.remove(unitId);
                                fallback.release();
                            }
                        });
                        fallbackLoader.load(appContext);
                    }
                }

                @Override
                public void onClosed(InterstitialAd ad, String unitId) {
                    // A closed ad leaves the cache, so the next loadAd call fetches a fresh one. A
                    // fresh ad cached for the unit since then stays.
                    if (cache.get(unitId) == entry) cache.remove(unitId);
                    loader.release();
                }
            });
            primaryLoader.load(appContext);
        }
    }

    public static boolean showCached(String adUnitId) {
        // The entry is removed before the checks, so an ad is shown at most once and a stale or
        // empty entry is thrown away too. Example: an ad loaded 3540000 ms ago is under the
        // 3600000 ms limit and is shown, although needsLoad already treats it as expired past
        // 3480000 ms.
        InterstitialEntry entry = cache.remove(adUnitId);
        if (entry != null && entry.ad != null && System.currentTimeMillis() - entry.loadedAt < 3600000) {
            entry.ad.show();
            return true;
        }
        return false;
    }

    public static void removeCached(String adUnitId) {
        cache.remove(adUnitId);
    }

    public static void clearCache() {
        cache.clear();
    }
}
