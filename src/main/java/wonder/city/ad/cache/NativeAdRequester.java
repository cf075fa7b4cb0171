/*
 * Requests a native ad for a resolved placement only when the network is up and NativeAdPreloader
 * reports a refresh is due. On load, it writes an AdSnapshot of the ad to the given file on a new
 * thread and passes the result to the inherited listener without waiting. On error, it forwards
 * the error. Both paths call the preloader's onRequest hook first.
 */
package wonder.city.ad.cache;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import wonder.city.adcache.AdSnapshot;
import wonder.city.adcache.PlacementStrings;
import wonder.city.utility.NetworkTypeUtil;

public class NativeAdRequester extends AdCallbackHolder
{
    public void requestAd(final Context context, String placementId, final String snapshotFile)
    {
        if (NetworkTypeUtil.getNetworkType(context) == 0)
            return;

        // The preloader and the snapshot thread get the application context, not the caller's.
        final Context appContext = context.getApplicationContext();
        String fbNativePid = PlacementStrings.resolveDisplayValue(appContext, placementId);
        final NativeAdPreloader preloader = new NativeAdPreloader(appContext, fbNativePid);
        if (!preloader.needsRefresh(context, fbNativePid))
            return;

        preloader.setResultListener(new NativeAdManager.AdLoadListener()
        {
            @Override
            public void onAdLoaded(NativeAd adInstance, String fid)
            {
                preloader.onRequest();

                // The snapshot is written off the callback thread, so the listener may run before
                // the file exists.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        AdSnapshot snap = new AdSnapshot();
                        snap.fillFromAd(appContext, adInstance, snapshotFile);
                    }
                }.start();

                if (listener != null)
                    listener.onAdLoaded(adInstance, fid);
            }

            @Override
            public void onAdError(NativeAd adInstance, AdError adError, String fid)
            {
                preloader.onRequest();

                if (listener != null)
                    listener.onAdError(adInstance, adError, fid);
            }
        });
        preloader.loadAd();
    }
}
