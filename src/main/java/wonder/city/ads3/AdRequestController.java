/*
 * Requests native ads from two SDKs, a com.facebook.ads NativeAd and a Google AdLoader, for two
 * pairs of ids, and stores each success in a static cache map keyed by id. A request chain is
 * built back to front: each step is created holding its successor, and only the first step is
 * started. A successful step just caches its ad. A failed step recomputes requestFinished from
 * AdTagRegistry and, if it stays false, starts its successor. loadAdsByTypeAndMode picks one of
 * five orders from the placement's sourceId, and preloadAds runs a fixed two-step chain.
 */
package wonder.city.ads3;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.EnumSet;
import java.util.Map;

import wonder.city.ad.cache.NativeAdManager;
import wonder.city.ads.AdPlacement;
import wonder.city.ads.AdSdkHelper;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.CachedAd;
import wonder.city.ads2.NativeAdLoader;
import wonder.city.ads2.NativeEntry;
import wonder.city.utility.AnalyticsUtil;
import wonder.city.utility.NetworkTypeUtil;

public class AdRequestController
{
    private static final String TAG = AdRequestController.class.getSimpleName();

    private EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags = EnumSet.of(NativeAd.MediaCacheFlag.NONE);
    /**
     * While true, every fb load here uses MediaCacheFlag.ALL; mediaCacheFlags is only read when it
     * is false.
     */
    private boolean cacheMedia = true;
    /**
     * Shared by every step of one controller's chain; each failure handler overwrites it, and once
     * it is true no later step is started.
     */
    private boolean requestFinished;

    /**
     * Refers to the map in NativeAdManager.loadedAds at construction, so
     * NativeAdManager.getNativeAd sees ads cached here; gsmCache likewise refers to
     * NativeAdLoader.nativeCache.
     */
    private final Map<String, CachedAd> fbCache = NativeAdManager.loadedAds;
    private final Map<String, NativeEntry> gsmCache = NativeAdLoader.nativeCache;

    protected Context context;
    protected String cpmPid;
    protected String fillPid;
    protected String cpmUnitId;
    protected String fillUnitId;

    /**
     * cpmPid and fillPid go to createFbAd, and cpmUnitId and fillUnitId to createGsmLoader;
     * nothing is requested until a sequence or preloadAds runs.
     */
    public AdRequestController(Context context, String cpmPid, String fillPid, String cpmUnitId,
                               String fillUnitId)
    {
        this.context = context;
        this.cpmPid = cpmPid;
        this.fillPid = fillPid;
        this.cpmUnitId = cpmUnitId;
        this.fillUnitId = fillUnitId;
    }

    /**
     * Request chain: cpmPid, cpmUnitId, fillPid, fillUnitId.
     * Each failure moves to the next step while requestFinished stays false.
     * The last two steps are only chained when both of their caches need a refresh.
     */
    private void loadAdSequenceE()
    {
        if (!isNetworkAvailable())
            return;
        // Nothing runs unless both cpm caches need a refresh. Because of &&, the fb check, and its
        // cleanup of an expired entry, is skipped when the unit cache is still fresh.
        if (tryUseGsmCache(cpmUnitId) && tryUseFbCache(cpmPid))
        {
            // Stays null when the fill pair is still cached, so the chain ends after cpmUnitId.
            NativeAd nativeAd2 = null;
            if (tryUseGsmCache(fillUnitId) && tryUseFbCache(fillPid))
            {
                AdLoader adLoader2 = createGsmLoader(fillUnitId, null, null);
                // The fillPid ad holds the fillUnitId loader, which makes fillUnitId the last
                // step.
                nativeAd2 = createFbAd(fillPid, adLoader2, null);
            }
            AdLoader adLoader = createGsmLoader(cpmUnitId, nativeAd2, null);
            NativeAd nativeAd = createFbAd(cpmPid, adLoader, null);
            // A null nativeAd, from a placement that CachedAd.isValidPlacement rejects, means no
            // step is started.
            if (!requestFinished && nativeAd != null)
            {
                Log.d(TAG, "fb ad loading");
                if (cacheMedia)
                {
                    nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                } else
                {
                    nativeAd.loadAd(mediaCacheFlags);
                }
            }
        }
    }

    /**
     * Request chain: cpmPid, fillPid, cpmUnitId, fillUnitId.
     * The last two steps are only chained when both of their caches need a refresh.
     */
    private void loadAdSequenceD()
    {
        if (!isNetworkAvailable())
            return;
        if (tryUseFbCache(cpmPid) && tryUseFbCache(fillPid))
        {
            // Stays null when either unit cache is still fresh, so the fillPid ad gets no
            // successor.
            AdLoader adLoader = null;
            if (tryUseGsmCache(cpmUnitId) && tryUseGsmCache(fillUnitId))
            {
                AdLoader adLoader2 = createGsmLoader(fillUnitId, null, null);
                adLoader = createGsmLoader(cpmUnitId, null, adLoader2);
            }
            // Built before the cpmPid ad because that ad must hold it as its successor; if it is
            // null, the chain stops after cpmPid.
            NativeAd nativeAd = createFbAd(fillPid, adLoader, null);
            NativeAd nativeAd2 = createFbAd(cpmPid, null, nativeAd);
            if (!requestFinished && nativeAd2 != null)
            {
                Log.d(TAG, "fb ad loading");
                if (cacheMedia)
                {
                    nativeAd2.loadAd(NativeAd.MediaCacheFlag.ALL);
                } else
                {
                    nativeAd2.loadAd(mediaCacheFlags);
                }
            }
        }
    }

    /**
     * Request chain: cpmUnitId, fillUnitId, cpmPid, fillPid.
     * The last two steps are only chained when both of their caches need a refresh.
     */
    private void loadAdSequenceC()
    {
        if (!isNetworkAvailable())
            return;
        if (tryUseGsmCache(cpmUnitId) && tryUseGsmCache(fillUnitId))
        {
            NativeAd nativeAd = null;
            // The pid pair is chained only if both fb caches need a refresh; otherwise nativeAd
            // stays null and the fillUnitId loader ends the chain.
            if (tryUseFbCache(cpmPid) && tryUseFbCache(fillPid))
            {
                NativeAd nativeAd2 = createFbAd(fillPid, null, null);
                nativeAd = createFbAd(cpmPid, null, nativeAd2);
            }
            AdLoader adLoader2 = createGsmLoader(fillUnitId, nativeAd, null);
            // If createGsmLoader returns null for cpmUnitId, no step starts, even when later steps
            // were built.
            AdLoader adLoader = createGsmLoader(cpmUnitId, null, adLoader2);
            if (!requestFinished && adLoader != null)
            {
                Log.d(TAG, "gsm ad loading");
                adLoader.loadAd(AdSdkHelper.buildAdRequest(context));
            }
        }
    }

    /**
     * Request chain: cpmUnitId, cpmPid, fillPid, fillUnitId.
     * The last two steps are only chained when both of their caches need a refresh.
     */
    private void loadAdSequenceB()
    {
        if (!isNetworkAvailable())
            return;
        if (tryUseGsmCache(cpmUnitId) && tryUseFbCache(cpmPid))
        {
            NativeAd nativeAd2 = null;
            if (tryUseGsmCache(fillUnitId) && tryUseFbCache(fillPid))
            {
                AdLoader adLoader2 = createGsmLoader(fillUnitId, null, null);
                nativeAd2 = createFbAd(fillPid, adLoader2, null);
            }
            // The cpmPid ad gets the fillPid ad as its fb successor; if the fill pair is still
            // cached, nativeAd2 is null and a failed cpmPid ends the chain.
            NativeAd nativeAd = createFbAd(cpmPid, null, nativeAd2);
            AdLoader adLoader = createGsmLoader(cpmUnitId, nativeAd, null);
            if (!requestFinished && adLoader != null)
            {
                Log.d(TAG, "gsm ad loading");
                adLoader.loadAd(AdSdkHelper.buildAdRequest(context));
            }
        }
    }

    /**
     * Request chain: cpmUnitId, cpmPid, fillUnitId, fillPid.
     * The last two steps are only chained when both of their caches need a refresh.
     */
    private void loadAdSequenceA()
    {
        if (!isNetworkAvailable())
            return;
        if (tryUseGsmCache(cpmUnitId) && tryUseFbCache(cpmPid))
        {
            AdLoader adLoader2 = null;
            if (tryUseGsmCache(fillUnitId) && tryUseFbCache(fillPid))
            {
                NativeAd nativeAd3 = createFbAd(fillPid, null, null);
                // The fill unit loader holds the fillPid ad, giving the last two steps of this
                // order: fillUnitId, then fillPid.
                adLoader2 = createGsmLoader(fillUnitId, nativeAd3, null);
            }
            NativeAd nativeAd2 = createFbAd(cpmPid, adLoader2, null);
            AdLoader adLoader = createGsmLoader(cpmUnitId, nativeAd2, null);
            if (!requestFinished && adLoader != null)
            {
                Log.d(TAG, "gsm ad loading");
                adLoader.loadAd(AdSdkHelper.buildAdRequest(context));
            }
        }
    }

    /**
     * Runs a two-step chain, cpmUnitId then cpmPid, for placement type 15, and only when both cpm
     * caches need a refresh; the fill ids are registered as tags but not requested here.
     */
    public static void preloadAds(Context context)
    {
        AdPlacement pm = new AdPlacement(context, 15);
        AdRequestController ai = new AdRequestController(context, pm.cpmPid, pm.fillPid, pm.cpmUnitId,
                pm.fillUnitId);
        if (!ai.isNetworkAvailable())
            return;
        if (ai.tryUseFbCache(pm.cpmPid) && ai.tryUseGsmCache(pm.cpmUnitId))
        {
            // The four ids are registered before the first load because each failure handler
            // consults AdTagRegistry.containsAnyTag for them.
            AdTagRegistry.addTags(pm.cpmPid, pm.fillPid, pm.cpmUnitId, pm.fillUnitId);

            NativeAd nativeAd = ai.createFbAd(pm.cpmPid, null, null);
            AdLoader adLoader = ai.createGsmLoader(pm.cpmUnitId, nativeAd, null);
            if (adLoader != null)
            {
                Log.d(TAG, "gsm ad loading");
                adLoader.loadAd(AdSdkHelper.buildAdRequest(context));
            }
        }
    }

    /**
     * Builds a loader but does not start it; returns null when NativeEntry.needsLoad is false,
     * which ends any chain that passes the result on. On failure it starts nativeAdFb if present,
     * else adLoader, so at most one successor runs.
     */
    public AdLoader createGsmLoader(final String placementId, final NativeAd nativeAdFb, final AdLoader adLoader)
    {
        AdLoader result = null;
        if (NativeEntry.needsLoad(placementId))
        {
            // The cached entry is dropped as soon as the loader is built, even if this step never
            // runs because an earlier step succeeds.
            gsmCache.remove(placementId);

            // Video in these ads starts muted.
            VideoOptions videoOp = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions nativeAdOp = new NativeAdOptions.Builder().setVideoOptions(videoOp).build();

            result = new AdLoader.Builder(context, placementId)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                    {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd)
                        {
                            Log.d(TAG, "gsm ad onAppInstallAdLoaded");
                            // Install and content ads both land in gsmCache stamped with the
                            // current time, replacing any entry; a success starts no further step.
                            gsmCache.put(placementId, new NativeEntry(System.currentTimeMillis(), appInstallAd));
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                    {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd)
                        {
                            Log.d(TAG, "gsm ad onContentAdLoaded");
                            gsmCache.put(placementId, new NativeEntry(System.currentTimeMillis(), contentAd));
                        }
                    })
                    .withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Log.d(TAG, "gsm ad fail to load, errorCode:" + errorCode);
                            // Becomes true when containsAnyTag reports none of the four ids; the
                            // value is shared with the fb callbacks of the same controller.
                            requestFinished = !AdTagRegistry.containsAnyTag(cpmPid, fillPid, cpmUnitId,
                                    fillUnitId);
                            Log.d(TAG, "gsm ad endRequest:" + requestFinished);
                            if (!requestFinished)
                            {
                                // The fb successor wins when both are given; none of the calls in
                                // this class passes both.
                                if (nativeAdFb != null)
                                {
                                    try
                                    {
                                        Log.d(TAG, "fb ad loading");
                                        if (cacheMedia)
                                        {
                                            nativeAdFb.loadAd(NativeAd.MediaCacheFlag.ALL);
                                        } else
                                        {
                                            nativeAdFb.loadAd(mediaCacheFlags);
                                        }
                                    } catch (IllegalStateException e)
                                    {
                                        // An IllegalStateException from loadAd(...) is only logged as
                                        // an analytics event, and the chain stops at this step.
                                        AnalyticsUtil.logEvent(context, "load_ad_more_than_once");
                                    }
                                } else if (adLoader != null)
                                {
                                    Log.d(TAG, "gsm ad loading");
                                    adLoader.loadAd(AdSdkHelper.buildAdRequest(context));
                                }
                            }
                        }

                        // Clicks and impressions are only logged; nothing is cached or chained.
                        @Override
                        public void onAdClicked()
                        {
                            Log.d(TAG, "gsm ad onAdClicked");
                        }

                        @Override
                        public void onAdImpression()
                        {
                            Log.d(TAG, "gsm ad onAdImpression:" + placementId);
                        }
                    })
                    .withNativeAdOptions(nativeAdOp)
                    .build();
        }
        return result;
    }

    /**
     * Builds, but does not load, a NativeAd whose error handler starts adGsm if present, else
     * adFb; returns null when CachedAd.isValidPlacement rejects the id.
     */
    public NativeAd createFbAd(final String placementId, final AdLoader adGsm, final NativeAd adFb)
    {
        NativeAd result = null;
        if (CachedAd.isValidPlacement(placementId))
        {
            // The cached entry is removed at build time without destroy(), unlike the expiry path
            // in tryUseFbCache.
            fbCache.remove(placementId);

            final NativeAd nativeAd = new NativeAd(context, placementId);
            result = nativeAd;
            nativeAd.setAdListener(new com.facebook.ads.AdListener()
            {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                    // Same error key format as NativeAdManager; for example, code 1001 with
                    // message "No fill" gives "1001_No_fill".
                    String errorCode = adError.getErrorCode() + "_" + adError.getErrorMessage().replace(" ", "_");
                    Log.e(TAG, "fb ad err: " + errorCode);
                    Log.e(TAG, "fb ad pid: " + placementId);

                    requestFinished = !AdTagRegistry.containsAnyTag(cpmPid, fillPid, cpmUnitId,
                            fillUnitId);
                    Log.d(TAG, "fb ad endRequest:" + requestFinished);
                    if (!requestFinished)
                    {
                        if (adGsm != null)
                        {
                            Log.d(TAG, "gsm ad loading");
                            adGsm.loadAd(AdSdkHelper.buildAdRequest(context));
                        } else if (adFb != null)
                        {
                            Log.d(TAG, "fb ad loading");
                            if (cacheMedia)
                            {
                                adFb.loadAd(NativeAd.MediaCacheFlag.ALL);
                            } else
                            {
                                adFb.loadAd(mediaCacheFlags);
                            }
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    Log.d(TAG, "fb ad loaded");
                    // Only this step's own NativeAd is cached, and a successful load ends the
                    // chain.
                    if (ad == nativeAd)
                    {
                        fbCache.put(placementId, new CachedAd(nativeAd));
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                }
            });
            // Nothing is requested here; the loadAd(...) call comes from the caller or from a failing
            // earlier step.
            AdSdkHelper.initSdk(context);
        }
        return result;
    }

    /**
     * Treats network type 0 as no network, logging it and returning false; any other type gives
     * true.
     */
    public boolean isNetworkAvailable()
    {
        boolean result = true;
        if (NetworkTypeUtil.getNetworkType(context) == 0)
        {
            Log.e(TAG, "Network unvailable!");
            result = false;
        }
        return result;
    }

    /**
     * Returns true when a refresh is needed, that is when there is no entry, no ad, or an expired
     * entry; an expired entry is removed and destroy() is called on its ad.
     */
    public boolean tryUseFbCache(final String placementId)
    {
        CachedAd adEntry = fbCache.get(placementId);
        boolean invalidCache = adEntry == null || adEntry.ad == null;
        boolean result = invalidCache || adEntry.isExpired();
        // For example, an expired entry with an ad is removed, destroyed and gives true; an entry
        // with a null ad also gives true but stays in the map; a fresh entry gives false and is
        // kept.
        if (result && !invalidCache)
        {
            fbCache.remove(placementId);
            ((NativeAd) adEntry.ad).destroy();
        }
        return result;
    }

    /**
     * Same test as tryUseFbCache, applied to NativeEntry.nativeAd, except that an expired entry is
     * only removed and destroy() is not called on it.
     */
    public boolean tryUseGsmCache(final String placementId)
    {
        NativeEntry adEntry = gsmCache.get(placementId);
        boolean invalidCache = adEntry == null || adEntry.nativeAd == null;
        boolean result = invalidCache || adEntry.isExpired();
        if (result && !invalidCache)
        {
            gsmCache.remove(placementId);
        }
        return result;
    }

    /**
     * Loads ads and caches them in memory.
     *
     * @param value placement type passed to AdPlacement
     */
    public static void loadAdsByType(Context context, int value)
    {
        // Mode 0 keeps the sourceId chosen by AdPlacement.
        loadAdsByTypeAndMode(context, value, 0);

    }

    /**
     * Loads ads and caches them in memory.
     *
     * @param value   placement type passed to AdPlacement
     * @param testrun passed to AdPlacement; when non-zero it also selects the loading sequence
     */
    public static void loadAdsByTypeAndMode(Context context, int value, int testrun)
    {
        // The controller and its SDK callbacks keep the application context rather than the
        // caller's.
        context = context.getApplicationContext();

        AdPlacement pm = new AdPlacement(context, value, testrun);
        // A non-zero testrun overrides sourceId, so testrun 0x3412 runs sequence C whatever value
        // the placement chose.
        if (testrun != 0)
            pm.sourceId = testrun;
        AdRequestController ai = new AdRequestController(context, pm.cpmPid, pm.fillPid,
                pm.cpmUnitId, pm.fillUnitId);

        AdTagRegistry.addTags(pm.cpmPid, pm.fillPid, pm.cpmUnitId, pm.fillUnitId);
        // The hex digits of each case list the chain order of the sequence it selects: 1 is
        // cpmPid, 2 fillPid, 3 cpmUnitId and 4 fillUnitId. The default sequence A runs 3, 1, 4, 2.
        switch (pm.sourceId)
        {
            case 0x1234:
                ai.loadAdSequenceD();
                break;
            case 0x1324:
                ai.loadAdSequenceE();
                break;
            case 0x3124:
                ai.loadAdSequenceB();
                break;
            case 0x3412:
                ai.loadAdSequenceC();
                break;
            // Any sourceId not listed, including 0, falls back to sequence A.
            default:
                ai.loadAdSequenceA();
                break;
        }
    }
}
