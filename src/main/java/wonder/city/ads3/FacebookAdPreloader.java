/*
 * Warms the native ad store with one Facebook placement pair, keyed by a package-specific snapshot
 * name, without showing anything. Both ids come from PlacementStrings and are remapped when the
 * alternate-id switch is on. The second id is requested only from the error callback of the first
 * request.
 */
package wonder.city.ads3;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import wonder.city.ads.AdSwitchPrefs;
import wonder.city.adcache.AdSnapshot;
import wonder.city.adcache.PlacementStrings;
import wonder.city.ad.cache.AdCallbackHolder;
import wonder.city.ad.cache.NativeAdRequester;

public class FacebookAdPreloader {

    /**
     * Fire-and-forget: the first placement is requested now, and the second only after it errors.
     */
    public static void preload(Context context) {
        // The callback can run after the caller is gone, so only the application context is
        // captured.
        final Context appContext = context.getApplicationContext();
        // The first id is requested at once; the second is kept for the retry.
        String pidc3 = PlacementStrings.getPidc3(appContext);
        String pidf3 = PlacementStrings.getPidf3(appContext);
        // The same name is passed to both the first request and the retry.
        final String snapshotFile = AdSnapshot.appendPackageName(appContext, "fadcra_2017");
        // Placements are remapped only when this switch is on.
        if (AdSwitchPrefs.loadEnabled(appContext)) {
            pidc3 = PlacementStrings.mapIfEnabled(appContext, pidc3);
            pidf3 = PlacementStrings.mapIfEnabled(appContext, pidf3);
        }
        // Copied into a final local so the anonymous callback captures the value after any
        // remapping.
        final String fallbackPid = pidf3;
        NativeAdRequester nativeAdRequester = new NativeAdRequester();
        nativeAdRequester.setListener(new AdCallbackHolder.AdCallback() {

            // The preloader keeps no reference to the loaded ad.
            @Override
            public void onAdLoaded(NativeAd nativeAd, String placementId) {

            }

            // 首个位置失败后改用第二个位置重新请求
            @Override
            public void onAdError(NativeAd nativeAd, AdError adError, String placementId) {
                // A single retry. The new requester has no callback set, so its failure ends the
                // chain.
                new NativeAdRequester().requestAd(appContext, fallbackPid, snapshotFile);
            }
        });
        // The listener is set before the request, so an error reported early still reaches it.
        nativeAdRequester.requestAd(appContext, pidc3, snapshotFile);
    }
}
