package wonder.city.ads3;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import wonder.city.ads2.NativeAdBinder;
import wonder.city.ads2.NativeAdLoader;
import wonder.city.ads2.NativeEntry;

public class NativeAdDisplayer
{
    private NativeAdBinder adManager;

    public NativeAdDisplayer()
    {
        this.adManager = new NativeAdBinder();
    }

    /**
     * Load native ad from cache by RID and display it.
     *
     * @return true if a cached ad younger than 3598 seconds was shown, false otherwise.
     */
    public boolean showNativeAd(Context context, ViewGroup container, int installAdRid,
                                int contentAdRid, String rid, String unitId)
    {
        return showNativeAd(context, container, installAdRid, contentAdRid, rid, unitId, true);
    }

    /**
     * Load native ad from cache by RID and display it.
     *
     * @param removeFromCache remove from cache instantly if set to true, otherwise do not remove
     * @return true if a cached ad younger than 3598 seconds was shown, false otherwise.
     */
    public boolean showNativeAd(Context context, ViewGroup container, int installAdRid,
                                int contentAdRid, String rid, String unitId, boolean removeFromCache)
    {
        // Only the application context is passed on to the binder.
        context = context.getApplicationContext();
        // Stale entries stay in the cache here; only a successful show removes an entry.
        NativeEntry entry = NativeAdLoader.getCached(rid);
        if (entry != null && entry.nativeAd != null)
        {
            NativeAd nativeAd = entry.nativeAd;
            long maxStoreTime = entry.loadedAt;
            long timeSinceStore = System.currentTimeMillis() - maxStoreTime;
            // 3598000 ms is 3598 s; an ad loaded 3597 s ago is shown, and one loaded 3598 s ago is
            // not.
            if (timeSinceStore < 3598000)
            {
                container.removeAllViews();
                // Any ad that is not an install ad is cast to a content ad; any other subtype
                // would throw here.
                if (nativeAd instanceof NativeAppInstallAd)
                {
                    adManager.showInstallAdWithAssets(context, container, installAdRid, (NativeAppInstallAd) nativeAd, unitId);
                } else
                {
                    adManager.showContentAdWithAssets(context, container, contentAdRid, (NativeContentAd) nativeAd, unitId);
                }
                // Removed only after binding; with removeFromCache false, the same entry can be
                // shown again.
                if (removeFromCache)
                    NativeAdLoader.removeCached(rid);
                return true;
            }
        }
        return false;
    }

    public void release()
    {
        if (adManager != null)
        {
            adManager.release();
        }
    }
}
