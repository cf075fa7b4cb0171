/*
 * Extends NativeAdManager so that each load first registers a package-qualified key with
 * AdSdkHelper, and adds a freshness test based on a saved AdSnapshot.
 */
package wonder.city.ad.cache;

import android.content.Context;

import wonder.city.adcache.AdCacheCheck;
import wonder.city.adcache.AdSnapshot;
import wonder.city.ads.AdSdkHelper;

public class NativeAdPreloader extends NativeAdManager
{
    public NativeAdPreloader(Context context, String placementId)
    {
        super(context, placementId);
    }

    @Override
    public void loadAd()
    {
        String pidString = AdSnapshot.appendPackageName(context, "fadcra_2017");
        AdSdkHelper.setAdKey(context, pidString);

        super.loadAd();
    }

    /**
     * Returns false only when AdCacheCheck reports the ad loaded and a snapshot is found that is
     * recent enough; a missing snapshot keeps the default true.
     */
    public boolean needsRefresh(Context context, String fbPid)
    {
        boolean oldAd = true;
        if (AdCacheCheck.isAdLoaded(fbPid))
        {
            String pidString = AdSnapshot.appendPackageName(context, "fadcra_2017");
            AdSnapshot snap = new AdSnapshot();
            snap = snap.loadFromFile(context, pidString);
            if (snap != null)
            {
                // Milliseconds since the snapshot was saved. At 90 s this is 90000, within the
                // 120000 ms (two-minute) limit, so no refresh is reported.
                long hrLeft = (System.currentTimeMillis() - snap.savedAt);
                if (hrLeft <= 120000)
                {
                    oldAd = false;
                }
            }
        }

        return oldAd;
    }
}
