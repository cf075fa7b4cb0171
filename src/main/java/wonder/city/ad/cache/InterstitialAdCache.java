/*
 * Keeps interstitial ads in a process-wide static map keyed by placement id, with lookup, removal,
 * a single-use show, and a pass that destroys every stored ad and empties the map.
 */
package wonder.city.ad.cache;

import com.facebook.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wonder.city.ads.CachedAd;

public class InterstitialAdCache
{
    private static String TAG = InterstitialAdCache.class.getName();

    public static HashMap<String, CachedAd> interstitialAds = new HashMap<String, CachedAd>();

    public static CachedAd remove(String placementId)
    {
        return interstitialAds.remove(placementId);
    }

    public static void destroyAll()
    {
        // Every value's ad is cast to InterstitialAd and destroyed before the map is cleared; a
        // stored ad of another type throws ClassCastException and leaves the map uncleared.
        Iterator<Map.Entry<String, CachedAd>> it = interstitialAds.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, CachedAd> pair = it.next();
            ((InterstitialAd) pair.getValue().ad).destroy();
        }
        interstitialAds.clear();
    }

    public static CachedAd get(String placementId)
    {
        return interstitialAds.get(placementId);
    }

    public static boolean show(String placementId)
    {
        // The entry is taken out before show() is called, so it is used at most once, even when show()
        // returns false or throws.
        CachedAd ad = interstitialAds.remove(placementId);
        // A missing entry, or one with a null ad, gives false without calling show().
        if (ad != null && ad.ad != null)
        {
            try
            {
                return ((InterstitialAd) ad.ad).show();
            }
            catch (NullPointerException | IllegalStateException ex)
            {
                return false;
            }
        }
        return false;
    }
}
