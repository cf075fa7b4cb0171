package wonder.city.ads.controller;

import android.content.Context;

/**
 * The interstitial preload for a placement config under the name this caller uses; hands on to
 * wonder.city.ads.manager.AdPreloader.
 */
public class ConsentHelper {
    public static void load(Context context, int configId, int externalId) {
        wonder.city.ads.manager.AdPreloader.preload(context, configId, externalId, 0);
    }
}
