/*
 * Fills a ViewGroup with one native ad. A new NativeAdLoader gets two AdMob and two Facebook ids,
 * and its callback clears the container, picks a binder by the ad's runtime type and shows the
 * container. The binders are kept in fields so that releaseAds can free the latest of each kind.
 */
package wonder.city.ads3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import wonder.city.res.AppResources;
import wonder.city.ads2.NativeAdBinder;

/**
 * Loads one native ad through NativeAdLoader and binds it into container. Which binder is used
 * depends on the runtime type of the result.
 */
public class ContainerAdLoader {

    /**
     * Target of every load; it is emptied each time a result arrives.
     */
    public ViewGroup container;
    /**
     * Latest binder of each kind; null until an ad of that kind has been bound.
     */
    public NativeAdViewBinder facebookAd;
    public NativeAdBinder adMobAd;

    public ContainerAdLoader(ViewGroup container) {
        this.container = container;
    }

    /**
     * adLayout is used only for Facebook results; the two AdMob layouts are chosen by the ad's
     * format.
     */
    private void fetchAndShowAd(final Context context, String admobCpm, String admobFill, String fbCpm,
                                String fbFill, final int adLayout, final int adMobInstallLayout,
                                final int adMobContentLayout, final ViewGroup adCellView) {
        // Each call builds its own loader, so results of earlier calls still arrive and each one
        // redraws the container.
        new NativeAdLoader(context, admobCpm, admobFill, fbCpm, fbFill).loadAds(
                new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdLoaded(Object nativeAd, String provider) {
                // Old views are cleared before the new ad is inspected, so even an ignored result
                // empties the container.
                container.removeAllViews();

                if (nativeAd instanceof NativeAd) {
                    // An adLayout of 0 discards a Facebook result. The container stays empty, and
                    // visibility is left unchanged.
                    if (adLayout == 0) {
                        return;
                    }
                    facebookAd = new NativeAdViewBinder();
                    facebookAd.inflateAd(context, container, adLayout, (NativeAd) nativeAd);
                } else if (nativeAd instanceof NativeAppInstallAd) {
                    adMobAd = new NativeAdBinder();
                    adMobAd.showInstallAd(context, container, adMobInstallLayout, (NativeAppInstallAd) nativeAd);
                } else if (nativeAd instanceof NativeContentAd) {
                    adMobAd = new NativeAdBinder();
                    adMobAd.showContentAd(context, container, adMobContentLayout, (NativeContentAd) nativeAd);
                }

                // adCellView is optional. When given, it is shown together with the container.
                if (adCellView != null) {
                    adCellView.setVisibility(View.VISIBLE);
                }

                // Reached for AdMob results and also for a result of any unknown type, which
                // leaves an empty but visible container.
                container.setVisibility(View.VISIBLE);
            }

            // A failure leaves the container and its visibility exactly as they were.
            @Override
            public void onAdFailed() {
                // No-op
            }
        });
    }

    private void fetchAndShowAd(Context context, String admobCpm, String admobFill, String fbCpm,
                                String fbFill, int adLayout, int adMobInstallLayout, int adMobContentLayout) {
        fetchAndShowAd(context, admobCpm, admobFill, fbCpm, fbFill, adLayout, adMobInstallLayout,
                adMobContentLayout, null);
    }

    /**
     * fbLayout is 0, so only AdMob install or content ads reach the container.
     */
    public void loadAutoOptimizeAd(Context context) {
        // Both AdMob ids are string resources in AppResources; the Facebook ids are empty.
        String cpmPid = context.getString(AppResources.AdUnitIds.UnitADId19_CPM);
        String fillPid = context.getString(AppResources.AdUnitIds.UnitADId19_Fill);
        String fbCpm = "";
        String fbFill = "";
        int fbLayout = 0;

        // One layout per AdMob format; the binder inflates the one that matches the result into
        // the container.
        int adMobInstallLayout = AppResources.AdContainerIds.adv_ins_ad_container_auto_optimize;
        int adMobContentLayout = AppResources.AdContainerIds.adv_c_ad_container_auto_optimize;

        fetchAndShowAd(context, cpmPid, fillPid, fbCpm, fbFill, fbLayout, adMobInstallLayout, adMobContentLayout);
    }

    /**
     * Either binder may be null when no ad of that type was bound.
     */
    public void releaseAds() {
        // The fields are not cleared, so a later load replaces them and a later call releases the
        // newer binders.
        if (facebookAd != null) {
            facebookAd.release();
        }
        if (adMobAd != null) {
            adMobAd.release();
        }
    }
}
