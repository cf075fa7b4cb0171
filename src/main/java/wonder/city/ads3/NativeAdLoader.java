/*
 * Loads a native ad by chaining requests over two Google unit ids, through
 * wonder.city.ads2.NativeAdLoader, and two Facebook ids, through NativeAdManager. Each failure
 * callback starts the next request, and a chain ends by passing the ad and its id to the
 * listener's onAdLoaded, or by calling onAdFailed. loadByStrategy maps an ad mode to one chain,
 * and the static showInto helpers build a loader from an AdPlacement, request with the placement's
 * source id and render the result. renderAd and renderAdWithContainer bind a Facebook or Google ad
 * into view groups and reveal a hidden container with a scale animation. Request handles live in
 * shared fields that each new request overwrites.
 */
package wonder.city.ads3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import wonder.city.ads.AdModePrefs;
import wonder.city.ads.AdPlacement;
import wonder.city.ads.NativeAdLayouts;
import wonder.city.ads.NativeAdType;
import wonder.city.ad.cache.NativeAdManager;
import wonder.city.res.AppResources;
import wonder.city.utility.NetworkTypeUtil;

/**
 * Native Ad Loader.
 */
public class NativeAdLoader {

    /**
     * Application context taken in the constructor so the loader holds no Activity; loadAds and
     * loadByType request with it.
     */
    private Context appContext;
    /**
     * Handles of the Google primary and fallback requests; each chain step replaces them, so only
     * the latest request of each kind stays referenced.
     */
    private wonder.city.ads2.NativeAdLoader nativeLoader;
    private wonder.city.ads2.NativeAdLoader fallbackLoader;
    private String primaryAdId;
    private String fallbackAdId;
    private String facebookAdId;
    /**
     * Current Facebook request, replaced by every Facebook step, including the fallback created
     * inside an error callback.
     */
    private NativeAdManager facebookLoader;
    private String facebookFallbackId;
    /**
     * Set only through setListener; loadByType and loadWithEvents report to this field, while the
     * other load methods take a listener argument.
     */
    private NativeAdListener listener;

    /**
     * onAdLoaded receives either a com.facebook.ads.NativeAd or a Google NativeAd together with
     * the id that served it; onAdFailed comes once the last id of a chain fails.
     */
    public interface NativeAdListener {
        void onAdFailed();
        void onAdLoaded(Object ad, String source);
    }

    /**
     * The placement helpers pass CPM ids as primary and fill ids as secondary for each network.
     */
    public NativeAdLoader(Context context, String googlePrimary, String googleSecondary,
                               String facebookPrimary, String facebookSecondary) {
        appContext = context.getApplicationContext();
        primaryAdId = googlePrimary;
        fallbackAdId = googleSecondary;
        facebookAdId = facebookPrimary;
        facebookFallbackId = facebookSecondary;
    }

    /**
     * Sets the listener used by loadByType and loadWithEvents.
     */
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAdListener listener) {
        // Requests with the saved ad mode and passes saveInCache as true to each loader.
        loadForContext(appContext, listener, true);
    }

    /**
     * Loads with the saved ad mode.
     */
    public void loadForContext(Context context, NativeAdListener listener, boolean saveInCache) {
        // This local shadows the appContext field, so the caller's context decides which
        // application context the chain uses.
        Context appContext = context.getApplicationContext();
        int adMode = AdModePrefs.getAdMode(appContext);
        loadByStrategy(appContext, listener, adMode, saveInCache);
    }

    /**
     * Uses the listener field: if setListener was not called, every step finds a null listener and
     * no result is delivered, and the mode that leads to loadGoogleFirst starts no request at all.
     */
    public void loadByType(int type, boolean saveInCache) {
        loadByStrategy(appContext, listener, type, saveInCache);
    }

    /**
     * Chooses the order of the two ad networks from the ad mode.
     * Each hex digit names a source: 1/2 Facebook primary/fallback, 3/4 Google primary/fallback.
     */
    public void loadByStrategy(Context callerContext, NativeAdListener listener, int adMode, boolean saveInCache) {
        Context context = callerContext.getApplicationContext();
        // Mode 18 tries only the two Facebook ids and 52 only the two Google ids; 4660 runs the
        // Facebook pair then the Google pair, and 13330 the Google pair then the Facebook pair.
        // 12610 alternates Google primary, Facebook primary, Google fallback, Facebook fallback,
        // and any other value, including an unknown saved mode, goes to loadDefault.
        switch (adMode) {
            case 18:
                loadFacebookRetry(context, listener, saveInCache, false);
                break;
            case 52:
                loadGoogleRetry(context, listener, saveInCache, false);
                break;
            case 4660:
                loadFacebookFirst(context, listener, saveInCache);
                break;
            case 12610:
                loadGoogleFirst(context, listener, saveInCache);
                break;
            case 13330:
                loadGoogleRetry(context, listener, saveInCache, true);
                break;
            default:
                loadDefault(context, listener, saveInCache);
                break;
        }
    }

    /**
     * First Facebook Network.
     */
    public void loadFacebookFirst(Context context, NativeAdListener listener, boolean saveInCache) {
        // Facebook primary, Facebook fallback, then, since retry is true, Google primary and
        // Google fallback before onAdFailed.
        loadFacebookRetry(context, listener, saveInCache, true);
    }

    /**
     * load two network as well as,
     * Facebook Network first loading.
     */
    public void loadDefault(Context context, NativeAdListener listener, boolean saveInCache) {
        // Order of tries is Facebook primary, Google primary, Facebook fallback, Google fallback,
        // and the last failure calls onAdFailed.
        loadFacebookThenGoogle(context, listener, saveInCache, facebookAdId, primaryAdId, true);
    }

    /**
     * Google Adaptor first network loading.
     */
    public void loadGoogleFirst(final Context context, final NativeAdListener listener, final boolean saveInCache) {
        // With a null listener nothing is requested. The chain continues through
        // loadFacebookPrimary, loadGoogleSecondary and loadFacebookFallback, giving Google
        // primary, Facebook primary, Google fallback, Facebook fallback.
        if (listener != null) {
            final Context appContext = context.getApplicationContext();
            nativeLoader = new wonder.city.ads2.NativeAdLoader(appContext, primaryAdId);
            nativeLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
                @Override
                public void onNativeAdLoaded(NativeAd ad, String adId) {
                    if (listener != null) listener.onAdLoaded(ad, adId);
                }

                @Override
                public void onNativeAdFailed(String adId, int errorCode) {
                    loadFacebookPrimary(appContext, listener, saveInCache);
                }
            });
            nativeLoader.loadAd(saveInCache);
        }
    }

    /**
     * Facebook Ads First Loading,
     * If not Loading Google Ads Loading.
     */
    private void loadFacebookThenGoogle(final Context context, final NativeAdListener listener, final boolean saveInCache, final String fbId, final String gId, final boolean retry) {
        // Uses local loaders rather than the shared fields, and the Google request is created only
        // inside the Facebook error callback, so within one round the two networks are asked one
        // after the other.
        NativeAdManager fb = new NativeAdManager(context, fbId);
        fb.setResultListener(new NativeAdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onAdError(com.facebook.ads.NativeAd ad, com.facebook.ads.AdError error, String adId) {
                wonder.city.ads2.NativeAdLoader google = new wonder.city.ads2.NativeAdLoader(context, gId);
                google.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad, String adId) {
                        if (listener != null) listener.onAdLoaded(ad, adId);
                    }

                    @Override
                    public void onNativeAdFailed(String adId, int errorCode) {
                        // The second round passes retry as false, so the fallback pair is tried
                        // only once and its failure reaches onAdFailed.
                        if (retry) loadFacebookThenGoogle(context, listener, saveInCache, facebookFallbackId, fallbackAdId, false);
                        else if (listener != null) listener.onAdFailed();
                    }
                });
                google.loadAd(saveInCache);
            }
        });
        // enableMediaCache comes before loadAd here as in every Facebook step of this class.
        fb.enableMediaCache();
        fb.loadAd(saveInCache);
    }

    /**
     * Facebook Ads primary then fallback Loading,
     * If not Loading and retry is set, Google Ads Loading.
     */
    private void loadFacebookRetry(final Context context, final NativeAdListener listener, final boolean saveInCache, final boolean retry) {
        // With retry false this ends a chain: the fallback's failure calls onAdFailed instead of
        // starting Google. loadGoogleRetry calls it that way, so the two retry methods can hand
        // off to each other only once.
        facebookLoader = new NativeAdManager(context, facebookAdId);
        facebookLoader.setResultListener(new NativeAdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onAdError(com.facebook.ads.NativeAd ad, com.facebook.ads.AdError error, String adId) {
                // The fallback request replaces facebookLoader from inside the primary's callback,
                // so from then on the field points at the fallback.
                facebookLoader = new NativeAdManager(context, facebookFallbackId);
                facebookLoader.setResultListener(new NativeAdManager.AdLoadListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.NativeAd ad, String adId) {
                        if (listener != null) listener.onAdLoaded(ad, adId);
                    }

                    @Override
                    public void onAdError(com.facebook.ads.NativeAd ad, com.facebook.ads.AdError error, String adId) {
                        if (retry) loadGoogleRetry(context, listener, saveInCache, false);
                        else if (listener != null) listener.onAdFailed();
                    }
                });
                facebookLoader.enableMediaCache();
                facebookLoader.loadAd(saveInCache);
            }
        });
        facebookLoader.enableMediaCache();
        facebookLoader.loadAd(saveInCache);
    }

    /**
     * Google Ad Loading first time then second time,
     * if not Loading and retry is set, Facebook Ads Loading.
     */
    private void loadGoogleRetry(final Context context, final NativeAdListener listener, final boolean saveInCache, final boolean retry) {
        // Google primary then Google fallback; with retry set, the Facebook pair follows through
        // loadFacebookRetry with retry false, which stops there.
        final Context appContext = context.getApplicationContext();
        nativeLoader = new wonder.city.ads2.NativeAdLoader(appContext, primaryAdId);
        nativeLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onNativeAdFailed(String adId, int errorCode) {
                fallbackLoader = new wonder.city.ads2.NativeAdLoader(appContext, fallbackAdId);
                fallbackLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad, String adId) {
                        if (listener != null) listener.onAdLoaded(ad, adId);
                    }

                    @Override
                    public void onNativeAdFailed(String adId, int errorCode) {
                        if (retry) loadFacebookRetry(context, listener, saveInCache, false);
                        else if (listener != null) listener.onAdFailed();
                    }
                });
                fallbackLoader.loadAd(saveInCache);
            }
        });
        nativeLoader.loadAd(saveInCache);
    }

    /**
     * Google Native Advanced Ad loading event Listener method.
     */
    public void loadWithEvents(Context context, final wonder.city.ads2.NativeAdLoader.AdEventListener eventListener, final boolean saveInCache) {
        // Same two-step Google chain as loadGoogleRetry without retry, but results go to the
        // listener field rather than a parameter, and eventListener is attached to both requests
        // when it is not null.
        final Context appContext = context.getApplicationContext();
        nativeLoader = new wonder.city.ads2.NativeAdLoader(appContext, primaryAdId);
        nativeLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onNativeAdFailed(String adId, int errorCode) {
                fallbackLoader = new wonder.city.ads2.NativeAdLoader(appContext, fallbackAdId);
                fallbackLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad, String adId) {
                        if (listener != null) listener.onAdLoaded(ad, adId);
                    }

                    @Override
                    public void onNativeAdFailed(String adId, int errorCode) {
                        if (listener != null) listener.onAdFailed();
                    }
                });
                if (eventListener != null) fallbackLoader.setEventListener(eventListener);
                fallbackLoader.loadAd(saveInCache);
            }
        });
        if (eventListener != null) nativeLoader.setEventListener(eventListener);
        nativeLoader.loadAd(saveInCache);
    }

    /**
     * Facebook Primary Network Loading.
     */
    private void loadFacebookPrimary(final Context context, final NativeAdListener listener, final boolean saveInCache) {
        // Second step of the loadGoogleFirst chain: failure of the Facebook primary moves on to
        // loadGoogleSecondary.
        facebookLoader = new NativeAdManager(context, facebookAdId);
        facebookLoader.setResultListener(new NativeAdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onAdError(com.facebook.ads.NativeAd ad, com.facebook.ads.AdError error, String adId) {
                loadGoogleSecondary(context, listener, saveInCache);
            }
        });
        facebookLoader.enableMediaCache();
        facebookLoader.loadAd(saveInCache);
    }

    /**
     * Google Secondary Network Loading.
     */
    private void loadGoogleSecondary(final Context context, final NativeAdListener listener, final boolean saveInCache) {
        final Context appContext = context.getApplicationContext();
        // Third step: the Google fallback id; its failure moves on to loadFacebookFallback with
        // the application context.
        fallbackLoader = new wonder.city.ads2.NativeAdLoader(appContext, fallbackAdId);
        fallbackLoader.setCallback(new wonder.city.ads2.NativeAdLoader.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd ad, String adId) {
                if (listener != null) listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onNativeAdFailed(String adId, int errorCode) {
                loadFacebookFallback(appContext, listener, saveInCache);
            }
        });
        fallbackLoader.loadAd(saveInCache);
    }

    /**
     * Facebook Fallback network loading.
     */
    private void loadFacebookFallback(Context context, final NativeAdListener listener, final boolean saveInCache) {
        // Last step of the loadGoogleFirst chain and the only place in that chain that calls
        // onAdFailed.
        facebookLoader = new NativeAdManager(context, facebookFallbackId);
        facebookLoader.setResultListener(new NativeAdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad, String adId) {
                if (listener != null)listener.onAdLoaded(ad, adId);
            }

            @Override
            public void onAdError(com.facebook.ads.NativeAd ad, com.facebook.ads.AdError error, String adId) {
                if (listener != null) listener.onAdFailed();
            }
        });
        facebookLoader.enableMediaCache();
        facebookLoader.loadAd(saveInCache);
    }

    /**
     * simplified Method of showing Native ad into container`s.
     * The ad ids come from the ad placement.
     */
    public static void showInto(final Activity activity, final ViewGroup container, final ViewGroup adContainer, int placement, final int externalAdMode) {
        final Context appContext = activity.getApplicationContext();
        // Nothing is requested or shown when the network type is 0.
        int netType = NetworkTypeUtil.getNetworkType(appContext);
        if (netType != 0) {
            AdPlacement adPlacement = new AdPlacement(appContext, placement, externalAdMode);
            // Google ids come from the placement's unit ids and Facebook ids from its pids; the
            // listener captures this final local so the loaded ad is rendered by the same loader.
            final NativeAdLoader loader = new NativeAdLoader(appContext, adPlacement.cpmUnitId, adPlacement.fillUnitId, adPlacement.cpmPid, adPlacement.fillPid);
            loader.setListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Object ad, String source) {
                    loader.renderAdWithContainer(activity, container, adContainer, ad);
                }
                @Override
                public void onAdFailed() {

                }
            });
            // The placement's sourceId becomes the ad mode for loadByStrategy, with saveInCache
            // false; a failure is ignored and the containers stay as they were.
            loader.loadByType(adPlacement.sourceId, false);
        }
    }

    /**
     * Alternate method of above 'showInto' Method.
     */
    public static void showIntoWithOptions(final Activity activity, final ViewGroup container, int placement, final int externalAdMode, final NativeAdType type) {
        final Context appContext = activity.getApplicationContext();
        int netType = NetworkTypeUtil.getNetworkType(appContext);
        if (netType != 0) {
            AdPlacement adPlacement = new AdPlacement(appContext, placement, externalAdMode);
            final NativeAdLoader loader = new NativeAdLoader(appContext, adPlacement.cpmUnitId, adPlacement.fillUnitId, adPlacement.cpmPid, adPlacement.fillPid);
            loader.setListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Object ad, String source) {
                    loader.renderAd(activity, container, ad, type);
                }
                @Override
                public void onAdFailed() {

                }
            });
            // Same request as showInto, but the ad is rendered into one container with the layouts
            // of the given type.
            loader.loadByType(adPlacement.sourceId, false);
        }
    }

    /**
     * placement Ad rendering data with the layouts of the ad type.
     */
    public void renderAd(Activity activity, final ViewGroup container, Object ad, NativeAdType adType) {
        // The layouts chosen by adType give three resources: one for Facebook ads, one for Google
        // install ads and one for Google content ads.
        NativeAdLayouts layouts = new NativeAdLayouts(adType);
        Context appContext = activity.getApplicationContext();
        if (ad instanceof com.facebook.ads.NativeAd) {
            new NativeAdViewBinder().inflateAdInto(activity, container, layouts.wcLayoutRes, (com.facebook.ads.NativeAd) ad);
        } else {
            wonder.city.ads2.NativeAdBinder nativeAdBinder = new wonder.city.ads2.NativeAdBinder();
            // Any ad that is neither Facebook nor install is cast to NativeContentAd, so the ad
            // must be one of those three kinds.
            if (ad instanceof NativeAppInstallAd) nativeAdBinder.showInstallAd(appContext, container, layouts.insLayoutRes, (NativeAppInstallAd) ad);
            else nativeAdBinder.showContentAd(appContext, container, layouts.contentLayoutRes, (NativeContentAd) ad);
        }
        // The reveal runs only for a container that is GONE; a visible container is updated
        // without animation.
        if (container.getVisibility() == View.GONE) revealGroup(container);
    }

    /**
     * placement Ad rendering data,
     * Facebook ads go into the ad container, Google ads into the container.
     */
    public void renderAdWithContainer(Activity activity, final ViewGroup container, final ViewGroup adContainer, Object ad) {
        Context appContext = activity.getApplicationContext();
        // Old Google ad views leave container first, and adContainer is hidden so that a Google
        // result leaves it hidden while a Facebook result shows it again.
        removeAdViews(container);
        adContainer.setVisibility(View.GONE);
        if (ad instanceof com.facebook.ads.NativeAd) {
            new NativeAdViewBinder(adContainer).bindToGroup(activity, (com.facebook.ads.NativeAd) ad);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            wonder.city.ads2.NativeAdBinder nativeAdBinder = new wonder.city.ads2.NativeAdBinder();
            // Google ads use the common container resources here rather than the type layouts that
            // renderAd uses.
            if (ad instanceof NativeAppInstallAd) nativeAdBinder.showInstallAd(appContext, container, AppResources.AdContainerIds.adv_ins_common_ad_container, (NativeAppInstallAd) ad);
            else nativeAdBinder.showContentAd(appContext, container, AppResources.AdContainerIds.adv_c_common_ad_container, (NativeContentAd) ad);
        }
        if (container.getVisibility() == View.GONE) revealGroup(container);
    }

    /**
     * Revealing ad loaded native ad.
     */
    private void revealGroup(final ViewGroup container) {
        // Scales the height from 0 to full over 400 ms at a constant rate; visibility switches to
        // VISIBLE only when the animation starts, when scaleY is already 0, so the view grows in
        // instead of appearing at full size first.
        ObjectAnimator anim = ObjectAnimator.ofFloat(container, "scaleY", 0f, 1f);
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animator) {
                container.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Remove Ads views.
     */
    public void removeAdViews(ViewGroup container) {
        // Keeps the index of the last content view and the last install view only, so at most one
        // of each is removed and earlier duplicates stay.
        int childCount = container.getChildCount();
        boolean content = false;
        boolean install = false;
        int contentPos = 0; // Content Ad view
        int installPos = 0; // Install Ad view
        for (int i = 0; i < childCount; i++) {
            if (container.getChildAt(i) instanceof NativeContentAdView) {
                content = true;
                contentPos = i;
            } else if (container.getChildAt(i) instanceof NativeAppInstallAdView) {
                install = true;
                installPos = i;
            }
        }
        // remove if AdView is Loaded; the higher index goes first so the other one still holds
        // (a lone install view at index 0 goes here too).
        if (install && installPos >= contentPos) container.removeViewAt(installPos);
        // Example: content at 1 and install at 3 removes index 3 first and then 1; content at 2
        // and install at 0 skips the branch above, removes 2 here and then 0 below.
        if (content) container.removeViewAt(contentPos);
        if (install && installPos < contentPos) container.removeViewAt(installPos);
    }
}
