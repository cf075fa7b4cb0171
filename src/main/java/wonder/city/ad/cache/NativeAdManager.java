/*
 * Loads one native ad per instance for a placement id, keeps it in a static map shared by
 * placement, and relays results to listeners. loadAd swaps out any earlier map entry and can store
 * the new ad before it has loaded; startLoad then attaches an SDK listener and starts the request.
 * SDK callbacks become numbered messages that an inner Handler replays. The Handler calls the
 * result listener for load and error, and the impression-click listener for impression and click.
 * A failed load also takes the placement out of the map.
 */
package wonder.city.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import wonder.city.ads.AdSdkHelper;
import wonder.city.ads.CachedAd;
import wonder.city.utility.NetworkTypeUtil;

public class NativeAdManager
{
    private String TAG = NativeAdManager.class.getName();

    /**
     * Static and keyed by placement id, so every manager, and AdRequestController through its
     * fbCache alias, reads and writes the same entries.
     */
    public static Map<String, CachedAd> loadedAds = new HashMap<String, CachedAd>();

    private EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags = EnumSet.of(NativeAd.MediaCacheFlag.NONE);
    /**
     * While this is true, startLoad asks for MediaCacheFlag.ALL; mediaCacheFlags is only used when
     * it is false.
     */
    private boolean cacheMedia = true;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this manager, and listener calls run on that thread.
     */
    private EventHandler handler = new EventHandler();

    protected Context context;
    protected String placementId;
    private NativeAd nativeAd;
    private AdLoadListener listener;
    private ImpressionClickListener loadListener;

    public NativeAdManager(Context context, String placementId)
    {
        this.context = context;
        this.placementId = placementId;
        // One NativeAd per manager; every loadAd call reloads this same instance.
        this.nativeAd = new NativeAd(context, placementId);
    }

    public void enableMediaCache()
    {
        cacheMedia = true;
    }

    /**
     * Returns null when there is no entry. Because loadAd stores the entry before the request
     * starts, the returned ad may still be loading.
     */
    public static NativeAd getNativeAd(String placementId)
    {
        CachedAd ad = loadedAds.get(placementId);
        if (ad == null)
            return null;

        return (NativeAd) ad.ad;
    }

    public static void remove(String placementId)
    {
        loadedAds.remove(placementId);
    }

    /**
     * Only drops the two entries; unlike loadAd, it does not call destroy() on their ads.
     */
    public static void removeAll(String fbPid, String gsmPid)
    {
        loadedAds.remove(fbPid);
        loadedAds.remove(gsmPid);
    }

    public void onRequest() { }

    public void loadAd()
    {
        loadAd(true);
    }

    public void loadAd(boolean saveInCache)
    {
        // Returns without touching the map when getNetworkType reports 0.
        if (NetworkTypeUtil.getNetworkType(context) == 0)
            return;

        // Any earlier entry for this placement is taken out, and destroy() is called on its ad, before
        // the new one goes in.
        CachedAd ad = loadedAds.remove(placementId);
        if (ad != null && ad.ad != null)
            ((NativeAd) ad.ad).destroy();

        // With saveInCache false, the old entry is still removed and destroyed, but the placement
        // stays empty even after a successful load.
        if (saveInCache)
            loadedAds.put(placementId, new CachedAd(nativeAd));
        startLoad();
    }

    protected void startLoad()
    {
        nativeAd.setAdListener(new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                // Builds a code-and-message key with spaces turned into underscores; for example,
                // code 1001 with message "No fill" gives "1001_No_fill".
                String errorCode = adError.getErrorCode() + "_" + adError.getErrorMessage().replace(" ", "_");
                Log.e(TAG, "ad err: " + errorCode);
                Log.e(TAG, "ad pid: " + placementId);

                NativeAdManager.remove(placementId);

                // Message codes: 1 loaded, 2 error with the AdError in obj, 3 from onLoggingImpression(), 4
                // from onAdClicked(); all are handled on the handler's thread.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = adError;
                handler.sendMessage(msg);
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Loads reported for any other Ad instance are not forwarded.
                if (ad == nativeAd)
                    handler.sendEmptyMessage(1);
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                handler.sendEmptyMessage(4);
            }
        });

        AdSdkHelper.initSdk(context);

        if (cacheMedia)
            nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        else
            nativeAd.loadAd(mediaCacheFlags);
    }

    public void setResultListener(AdLoadListener listener)
    {
        this.listener = listener;
    }

    public void setLoadListener(ImpressionClickListener loadListener)
    {
        this.loadListener = loadListener;
    }

    public interface AdLoadListener
    {
        void onAdLoaded(NativeAd nativeAd, String placementId);

        void onAdError(NativeAd nativeAd, AdError error, String placementId);
    }

    public interface ImpressionClickListener
    {
        void onImpression(NativeAd nativeAd, String placementId);

        void onClick(NativeAd nativeAd, String placementId);
    }

    private class EventHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Unknown codes are ignored, and a code whose listener is null is dropped rather than
            // queued.
            switch (msg.what)
            {
                case 1:
                    if (listener != null)
                        listener.onAdLoaded(nativeAd, placementId);
                    break;

                case 2:
                    if (listener != null)
                    {
                        AdError error = (AdError) msg.obj;
                        listener.onAdError(nativeAd, error, placementId);
                    }
                    break;

                case 3:
                    if (loadListener != null)
                        loadListener.onImpression(nativeAd, placementId);
                    break;

                case 4:
                    if (loadListener != null)
                        loadListener.onClick(nativeAd, placementId);
                    break;
            }
        }
    }
}
