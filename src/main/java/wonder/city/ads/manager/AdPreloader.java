/*
 * Preloads the interstitials of a placement config before they are shown. preload resolves a
 * PlacementConfig and registers its ids with AdTagRegistry. It then loads the Facebook pair itself
 * and hands the AdMob pair to the ads3 preloader. Facebook loads are chained: the fallback id is
 * requested only from the error callback of the first, and each success is put into
 * InterstitialAdCache.interstitialAds, where needsLoad looks for it.
 */
package wonder.city.ads.manager;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;

import wonder.city.ad.cache.InterstitialAdCache;
import wonder.city.ads.AdSdkHelper;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.CachedAd;
import wonder.city.ads.PlacementConfig;
import wonder.city.utility.NetworkTypeUtil;

/**
 * Preloads the interstitials of a placement config, for InterstitialAdLoader.loadWithPlacement to
 * show when a task ends: the Facebook cpm placement (the fill placement when it fails) into
 * InterstitialAdCache, and the Google cpm unit (the fill unit when it fails) into
 * ads2.InterstitialCache. Placements that hold an unexpired ad are not loaded again.
 */
public class AdPreloader {

    public static void preload(Context context, int configId, int externalId) {
        preload(context, configId, externalId, 0);
    }

    public static void preload(Context context, int configId, int externalId, int defaultMode) {
        final Context appContext = context.getApplicationContext();
        // When offline (type 0), nothing is registered or requested.
        if (NetworkTypeUtil.getNetworkType(appContext) == 0) {
            return;
        }
        // The external id goes in twice, so at most two distinct ids are tried.
        PlacementConfig config = new PlacementConfig(appContext, configId, externalId, externalId);
        if (config.isInvalid()) {
            return;
        }
        // Ids are registered even when the loads below are skipped because a fresh ad is cached.
        AdTagRegistry.addTags(config.cpmPlacementId, config.fillPlacementId, config.cpmUnitId, config.fillUnitId);
        loadFacebook(appContext, config.cpmPlacementId, config.fillPlacementId);
        // The AdMob path runs only when at least one unit id is set.
        if (!TextUtils.isEmpty(config.cpmUnitId) || !TextUtils.isEmpty(config.fillUnitId)) {
            wonder.city.ads3.AdPreloader.preloadAd(appContext, config.cpmUnitId, config.fillUnitId);
        }
    }

    /**
     * True when the placement has no cached ad or its ad is older than 58 minutes.
     */
    private static boolean needsLoad(String placementId) {
        CachedAd entry = InterstitialAdCache.get(placementId);
        return entry == null || entry.ad == null || entry.isExpired();
    }

    private static void loadFacebook(final Context context, final String placementId, final String fallbackId) {
        // An empty primary id falls straight through to the fallback, passing null as the next
        // fallback so the chain ends there.
        if (TextUtils.isEmpty(placementId)) {
            if (!TextUtils.isEmpty(fallbackId)) loadFacebook(context, fallbackId, null);
            return;
        }
        // A still-fresh cached ad skips the load, and the fallback is then not tried either.
        if (!needsLoad(placementId)) {
            return;
        }
        AdSdkHelper.initSdk(context);
        // Built with the context it is given, which preload always makes the application context.
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed ad is destroyed before the retry. The retry passes a null fallback,
                // so one call leads to at most two requests.
                interstitialAd.destroy();
                if (!TextUtils.isEmpty(fallbackId)) loadFacebook(context, fallbackId, null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // put returns the entry it replaced, whose ad is destroyed so only the new one
                // stays live.
                CachedAd old = InterstitialAdCache.interstitialAds.put(placementId, new CachedAd(interstitialAd));
                if (old != null && old.ad != null) ((InterstitialAd) old.ad).destroy();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
