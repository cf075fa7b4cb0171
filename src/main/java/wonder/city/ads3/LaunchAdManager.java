/*
 * Starts loading one AdMob native ad and one Facebook native ad in a single call, then shows
 * whichever is ready, in the order given by a stored mode. The callbacks set up in load only save
 * each ad into a field or forward events to the AdListener. show reads those fields, so it can
 * pick only an ad whose load callback has already run. It hands off to showFacebook or showAdMob,
 * each of which keeps its renderer in a field so destroy can release it along with the AdMob
 * loader and both saved ads.
 */
package wonder.city.ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import wonder.city.ads.AdModePrefs;
import wonder.city.ads2.NativeAdBinder;
import wonder.city.ads2.NativeAdLoader;
import wonder.city.res.AppResources;

/**
 * 纯原生广告管理器。
 * 加载 AdMob Native + Facebook Native，根据 AdModePrefs.getAppLoadAdMode() 决定展示顺序。
 */
public class LaunchAdManager {

    // ===== 回调接口 =====

    public interface AdListener {
        /**
         * The user is done with the ad: fired by Facebook clicks and by the AdMob loader's
         * onAdOpened and onAdClosed events.
         */
        void onAdClosed();
        /**
         * One of the two networks has no ad to show.
         */
        void onAdFailed();
    }

    // ===== 成员变量 =====

    protected Context context;
    /**
     * Both ids are read from string resources once, in the constructor, and every load passes the
     * same ids to new loaders.
     */
    protected String adUnitId;
    protected String placementId;

    private AdListener listener;

    // 加载器（纯原生）
    protected wonder.city.ad.cache.NativeAdManager facebookLoader;
    protected NativeAdLoader adMobLoader;

    // 加载结果
    protected NativeAd facebookAd;
    /**
     * Typed as Object because AdMob can deliver either a NativeContentAd or a NativeAppInstallAd,
     * which showAdMob tells apart with instanceof. Null until the AdMob load callback runs, and
     * null again after destroy.
     */
    protected Object adMobAd;

    // 展示用绑定器
    private NativeAdBinder adMobRenderer;
    /**
     * Set only when the Facebook ad is shown, just as adMobRenderer is set only when the AdMob ad
     * is shown; destroy releases whichever exists.
     */
    private NativeAdViewBinder binder;

    // ===== 构造 =====

    public LaunchAdManager(Context context, AdListener listener) {
        // Only the application context is stored, so this object holds no reference to the
        // caller's Activity; show receives the Activity it renders with.
        this.context = context.getApplicationContext();
        this.adUnitId = this.context.getString(AppResources.AdUnitIds.UnitADId17_CPM);
        this.placementId = this.context.getString(AppResources.AdUnitIds.PIDC17);
        this.listener = listener;
    }

    // ===== 加载 =====

    /**
     * 同时加载 AdMob + Facebook 原生广告
     */
    public void load() {
        // AdMob
        adMobLoader = new NativeAdLoader(context, adUnitId);
        // Each network reports failure on its own, so one load can call onAdFailed twice, and can
        // call it while the other network's ad is still usable.
        adMobLoader.setCallback(new NativeAdLoader.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.formats.NativeAd ad, String id) {
                // The ad is only stored here; nothing is displayed until show is called.
                adMobAd = ad;
            }

            @Override
            public void onNativeAdFailed(String id, int code) {
                // AdMob 失败不阻塞
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        adMobLoader.setEventListener(new NativeAdLoader.AdEventListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        adMobLoader.loadAd(false);

        // Facebook
        facebookLoader = new wonder.city.ad.cache.NativeAdManager(context, placementId);
        facebookLoader.setResultListener(new wonder.city.ad.cache.NativeAdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAd ad, String id) {
                facebookAd = ad;
            }

            @Override
            public void onAdError(NativeAd ad, AdError error, String id) {
                // Facebook 失败不阻塞
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        facebookLoader.setLoadListener(new wonder.city.ad.cache.NativeAdManager.ImpressionClickListener() {
            @Override
            public void onImpression(NativeAd ad, String id) {
            }

            @Override
            public void onClick(NativeAd ad, String id) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        facebookLoader.loadAd();
    }

    // ===== 展示 =====

    /**
     * 按 AdModePrefs 的顺序展示广告。
     * 模式 1 优先 Facebook，模式 2 优先 AdMob。
     *
     * @return true 已展示，false 无广告可用
     */
    public boolean show(Activity activity, ViewGroup facebookContainer,
                        ViewGroup adMobContainer) {
        // Example: mode 1 with facebookAd null and adMobAd set falls through to showAdMob and
        // returns its result. Any mode other than 1 or 2, or no saved ad, returns false without
        // touching either container.
        int mode = AdModePrefs.getAppLoadAdMode(activity);

        if (mode == 1) {
            if (facebookAd != null) {
                return showFacebook(activity, facebookContainer, adMobContainer);
            }
            if (adMobAd != null) {
                return showAdMob(activity, facebookContainer, adMobContainer);
            }
        } else if (mode == 2) {
            if (adMobAd != null) {
                return showAdMob(activity, facebookContainer, adMobContainer);
            }
            if (facebookAd != null) {
                return showFacebook(activity, facebookContainer, adMobContainer);
            }
        }

        return false;
    }

    // ===== Facebook 展示（使用 NativeAdViewBinder） =====

    private boolean showFacebook(Activity activity, ViewGroup facebookContainer, ViewGroup adMobContainer) {
        // The Facebook ad is bound into adMobContainer with button-only clicks, so only the
        // install button is registered as clickable when the layout has one.
        facebookContainer.setVisibility(View.VISIBLE);
        binder = new NativeAdViewBinder(adMobContainer);
        binder.setButtonOnly(true);
        binder.bindToGroup(activity, facebookAd);
        return true;
    }

    // ===== AdMob 展示（使用 NativeAdBinder） =====

    private boolean showAdMob(Activity activity, ViewGroup facebookContainer, ViewGroup adMobContainer) {
        facebookContainer.setVisibility(View.VISIBLE);
        // Both AdMob formats render into facebookContainer, each with its own layout id, while
        // adMobContainer is hidden but keeps its space.
        adMobContainer.setVisibility(View.INVISIBLE);

        adMobRenderer = new NativeAdBinder();

        if (adMobAd instanceof NativeContentAd) {
            adMobRenderer.showContentAd(activity,
                    facebookContainer,
                    AppResources.AdContainerIds.adv_c_launch_ad,
                    (NativeContentAd) adMobAd);
            return true;
        }

        if (adMobAd instanceof NativeAppInstallAd) {
            adMobRenderer.showInstallAd(activity,
                    facebookContainer,
                    AppResources.AdContainerIds.adv_ins_launch_ad,
                    (NativeAppInstallAd) adMobAd);
            return true;
        }

        // Reached when adMobAd is neither known format, after the container visibility changes
        // above have already been applied.
        return false;
    }

    // ===== 清理 =====

    public void destroy() {
        // Clearing both ad fields makes a later show return false until load runs again and its
        // callbacks fire.
        if (binder != null) {
            binder.release();
        }
        if (adMobRenderer != null) {
            adMobRenderer.release();
        }
        if (adMobLoader != null) {
            adMobLoader.destroy();
        }
        facebookAd = null;
        adMobAd = null;
    }
}
