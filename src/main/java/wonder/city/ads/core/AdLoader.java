package wonder.city.ads.core;

import android.content.Context;

/**
 * The interstitial preload for a placement config under the name this caller uses; hands on to
 * wonder.city.ads.manager.AdPreloader.
 */
public class AdLoader {
    public static void load(Context context, int configId, int externalId, int defaultMode) {
        wonder.city.ads.manager.AdPreloader.preload(context, configId, externalId, defaultMode);
    }
}
