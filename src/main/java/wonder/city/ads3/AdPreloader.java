/*
 * Starts an interstitial preload by building an InterstitialCache for the given ids and loading it
 * with the application context; preloadAdWithCache makes the same call.
 */
package wonder.city.ads3;

import android.content.Context;

import wonder.city.ads2.InterstitialCache;

public class AdPreloader
{
    public static void preloadAd(Context context, String gsmRid, String unitId)
    {
        context = context.getApplicationContext();
        InterstitialCache manager = new InterstitialCache(gsmRid, unitId);
        manager.loadAd(context);
    }

    public static void preloadAdWithCache(Context context, String gsmRid, String unitId)
    {
        preloadAd(context, gsmRid, unitId);
    }
}
