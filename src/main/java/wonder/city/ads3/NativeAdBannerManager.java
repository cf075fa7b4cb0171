/*
 * Fills a container with a battery native ad: it tries a CPM unit, then a fill unit once the CPM
 * unit fails, and inflates a fallback view if the container is still empty. The show is gated by
 * AdPreferences, and its time is recorded both before loading and after a successful render. A
 * loaded ad is bound by a fresh NativeAdBinder after the container is cleared and the previous
 * binder released. The binder and both loaders are kept in fields so release() can free them.
 */
package wonder.city.ads3;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import wonder.city.res.AppResources;
import wonder.city.ads.AdRenderer;
import wonder.city.ads2.NativeAdBinder;
import wonder.city.ads2.NativeAdLoader;
import wonder.city.utility.AdPreferences;

/**
 * Shows the battery native ad in stages --
 * 1. CPM unit
 * 2. Fill unit
 * 3. Fallback ad view
 */
public class NativeAdBannerManager
{
    /**
     * Binder of the ad now on screen; replaced on each render and released by clearAdContainer and
     * release().
     */
    private NativeAdBinder adManager;

    private NativeAdLoader primaryLoader;
    /**
     * Created only after the CPM unit fails; null until then.
     */
    private NativeAdLoader fallbackLoader;

    public void showBatteryAd(Activity context, ViewGroup container)
    {
        showBatteryAd(context, container, false);
    }

    /**
     * 1. Load the CPM unit
     * 2. If 1 fails, load the fill unit
     * 3. If 2 fails and nothing is shown, inflate the fallback ad view
     *
     * @param force true to skip the cooldown check. false to check the cooldown before
     *              showing ad.
     */
    public void showBatteryAd(Context context, final ViewGroup container, boolean force)
    {
        final Context appContext = context.getApplicationContext();
        // This gate applies even when force is true; force only skips the cooldown check.
        if (!AdPreferences.shouldShowAd(appContext))
        {
            return;
        }
        if (!force && !AdPreferences.isAdCooldownOver(appContext))
        {
            return;
        }
        // record the show time before the request starts
        AdPreferences.recordAdShownNow(appContext);

        // Install and content ads use different layout ids, and both are passed on to renderAd.
        final int cpmInstallAdRid = AppResources.AdContainerIds.adv_ins_battery_ad_container;
        final int cpmContentAdRid = AppResources.AdContainerIds.adv_c_battery_ad_container;
        final String cpmUnitId = appContext.getString(AppResources.AdUnitIds.UnitADId4_CPM);
        final String fillUnitId = appContext.getString(AppResources.AdUnitIds.UnitADId4_Fill);

        loadBatteryAd(appContext, container, cpmInstallAdRid, cpmContentAdRid, cpmUnitId, fillUnitId);
    }

    private void loadBatteryAd(final Context context, final ViewGroup container,
                               final int installAdRid, final int contentAdRid,
                               final String cpmUnitId, final String fillUnitId)
    {
        final Context appContext = context.getApplicationContext();
        primaryLoader = new NativeAdLoader(appContext, cpmUnitId);
        // The callbacks destroy this request's loader, not a newer one in the field.
        final NativeAdLoader loader = primaryLoader;
        primaryLoader.setCallback(new NativeAdLoader.NativeAdCallback()
        {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd, String unitId)
            {
                // The loader is destroyed before rendering, and the ad object it delivered is
                // still handed to renderAd.
                loader.destroy();
                renderAd(appContext, container, nativeAd, installAdRid, contentAdRid);

                // The show time is recorded again after rendering, so the cooldown counts from the
                // display rather than from the request.
                AdPreferences.recordAdShownNow(appContext);
            }

            @Override
            public void onNativeAdFailed(String unitId, int errorCode)
            {
                loader.destroy();

                // The fill loader is built inside the failure callback, so it runs only after the
                // CPM unit has failed.
                fallbackLoader = new NativeAdLoader(appContext, fillUnitId);
                final NativeAdLoader fallback = fallbackLoader;
                fallbackLoader.setCallback(new NativeAdLoader.NativeAdCallback()
                {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd, String unitId)
                    {
                        fallback.destroy();
                        renderAd(appContext, container, nativeAd, installAdRid, contentAdRid);

                        AdPreferences.recordAdShownNow(appContext);
                    }

                    @Override
                    public void onNativeAdFailed(String unitId, int errorCode)
                    {
                        fallback.destroy();

                        // fallback ad view when nothing was rendered
                        if (container.getChildCount() == 0)
                        {
                            // Reached only when the container has no children; an ad bound by an
                            // earlier call stays in place instead.
                            AdRenderer renderer = new AdRenderer();
                            renderer.inflateAd(appContext, container, AppResources.AdContainerIds.wc_battery_ad_container);
                        }
                        // backdate the last show time by 61 seconds
                        AdPreferences.saveLastAdShowTime(appContext, System.currentTimeMillis() - 61000);
                    }
                });
                fallbackLoader.loadAd(false);
            }
        });
        primaryLoader.loadAd(false);
    }

    private void renderAd(Context context, ViewGroup container, NativeAd nativeAd,
                          int installAdRid, int contentAdRid)
    {
        // Clears the views and releases the previous binder before a new one binds, so one binder
        // at a time is held per manager.
        clearAdContainer(container);
        adManager = new NativeAdBinder();

        // Any ad that is not an install ad is cast to NativeContentAd, so another NativeAd subtype
        // would throw ClassCastException.
        if (nativeAd instanceof NativeAppInstallAd)
        {
            NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
            adManager.showInstallAd(context, container, installAdRid, installAd);
        } else
        {
            NativeContentAd contentAd = (NativeContentAd) nativeAd;
            adManager.showContentAd(context, container, contentAdRid, contentAd);
        }
    }

    private void clearAdContainer(ViewGroup adContainer)
    {
        adContainer.removeAllViews();
        // The gc and runFinalization requests run only when a binder already existed, that is,
        // from the second render onward.
        if (adManager != null)
        {
            adManager.release();
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Releases the current binder and destroys the latest CPM and fill loaders; a loader already
     * destroyed in its own callback receives destroy() again.
     */
    public void release()
    {
        if (adManager != null)
        {
            adManager.release();
        }
        if (primaryLoader != null)
        {
            primaryLoader.destroy();
        }
        if (fallbackLoader != null)
        {
            fallbackLoader.destroy();
        }
    }
}
