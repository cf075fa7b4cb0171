package wonder.city.ads3;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import wonder.city.ads.AdSwitchPrefs;
import wonder.city.adcache.AdSnapshot;
import wonder.city.adcache.PlacementStrings;
import wonder.city.ad.cache.AdCallbackHolder;
import wonder.city.ad.cache.NativeAdRequester;

public class AdPreloader2 {

    /**
     * Fire-and-forget: the first placement is requested now, and the second only after it errors.
     */
    public static void preload(Context context) {
        // The callback can run after the caller is gone, so only the application context is
        // captured.
        final Context context2 = context.getApplicationContext();
        String pidc3 = PlacementStrings.getPidc3(context2);
        String pidf3 = PlacementStrings.getPidf3(context2);
        final String appendPackageName = AdSnapshot.appendPackageName(context2, "fadcra_2017");
        // Placements are remapped only when this switch is on.
        if (AdSwitchPrefs.loadEnabled(context2)) {
            pidc3 = PlacementStrings.mapIfEnabled(context2, pidc3);
            pidf3 = PlacementStrings.mapIfEnabled(context2, pidf3);
        }
        final String str = pidf3;
        NativeAdRequester nativeAdRequester = new NativeAdRequester();
        nativeAdRequester.setListener(new AdCallbackHolder.AdCallback() {

            // The preloader keeps no reference to the loaded ad.
            @Override
            public void onAdLoaded(NativeAd nativeAd, String s) {

            }

            // 首个位置失败后改用第二个位置重新请求
            @Override
            public void onAdError(NativeAd nativeAd, AdError adError, String s) {
                // A single retry. The new requester has no callback set, so its failure ends the
                // chain.
                new NativeAdRequester().requestAd(context2, str, appendPackageName);
            }
        });
        nativeAdRequester.requestAd(context2, pidc3, appendPackageName);
    }
}
