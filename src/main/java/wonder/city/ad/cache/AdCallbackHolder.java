/*
 * Holds one optional AdCallback that subclasses notify with a loaded NativeAd or its AdError, plus
 * the placement id.
 */
package wonder.city.ad.cache;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

public class AdCallbackHolder
{
    protected AdCallback listener;

    public void setListener(AdCallback listener)
    {
        this.listener = listener;
    }

    public interface AdCallback
    {
        void onAdLoaded(NativeAd nativeAd, String placementId);

        void onAdError(NativeAd adInstance, AdError err, String placementId);
    }
}
