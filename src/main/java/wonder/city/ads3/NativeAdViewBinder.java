package wonder.city.ads3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wonder.city.ads.AdSdkHelper;
import wonder.city.ads.AdSwitchPrefs;
import wonder.city.adcache.AdCacheCheck;
import wonder.city.adcache.AdSnapshot;
import wonder.city.adcache.PlacementStrings;
import wonder.city.ad.cache.NativeAdManager;
import wonder.city.res.AppResources;
import wonder.city.utility.AdjustableImageView;

/**
 * Binds a Facebook NativeAd into a layout located by fixed view ids. An instance tracks one
 * current ad and the bitmaps it decoded.
 */
public class NativeAdViewBinder {

    private ViewGroup adContainer;
    private AdjustableImageView bannerView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private MediaView mediaView;
    private LinearLayout choiceContainer;
    private AdChoicesView adChoicesView;
    private NativeAd currentAd;
    private AdSnapshot assets;
    /**
     * When false, the banner, icon, title, description and media views are clickable as well as
     * the button.
     */
    private boolean buttonOnly = false;
    /**
     * Weak references let release() recycle the decoded bitmaps only if they are still reachable.
     */
    private WeakReference<Bitmap> bannerBitmapRef;
    private WeakReference<Bitmap> iconBitmapRef;

    /**
     * Kept across calls. A non-positive value passed to showAdWithFallback leaves the previous
     * radius in place.
     */
    private int cornerRadius;
    String tag = NativeAdViewBinder.class.getName();

    /**
     * All views stay null until findViews or inflateAdInto runs.
     */
    public NativeAdViewBinder() {
    }

    public NativeAdViewBinder(ViewGroup viewGroup) {
        adContainer = viewGroup;
        findViews(adContainer);
    }

    /**
     * The result replaces the fresh instance and is stored for bindCurrentAd. If it is null, the
     * ad's own text and images are used.
     */
    private AdSnapshot createAssetCache(Context context, String str) {
        assets = new AdSnapshot();
        assets = assets.loadFromFile(context, str);
        return assets;
    }

    public void setButtonOnly(boolean z) {
        buttonOnly = z;
    }

    /**
     * The install button is included whenever it exists. An empty list makes callers register the
     * whole container instead.
     */
    private List<View> getClickableViews() {
        List<View> arrayList = new ArrayList<>();
        if (!buttonOnly) {
            if (bannerView != null) {
                arrayList.add(bannerView);
            }
            if (iconView != null) {
                arrayList.add(iconView);
            }
            if (titleView != null) {
                arrayList.add(titleView);
            }
            if (descriptionView != null) {
                arrayList.add(descriptionView);
            }
            if (mediaView != null) {
                arrayList.add(mediaView);
            }
        }
        if (installButton != null) {
            arrayList.add(installButton);
        }
        return arrayList;
    }

    /**
     * Returns the cached ad only if it exists and isAdLoaded() is true. The entry stays in the cache.
     */
    public NativeAd getCachedAd(Context context, String str) {
        str = PlacementStrings.resolveDisplayValue(context, str);
        NativeAd e = NativeAdManager.getNativeAd(str);
        return (e == null || !e.isAdLoaded()) ? null : e;
    }

    /**
     * Tries the first placement, then the second. With z set, each placement looked up is removed
     * even if its ad fails isAdLoaded(). The second is untouched when the first succeeds.
     */
    private boolean loadCachedAd(Context context, String str, String str2, boolean z) {
        str = PlacementStrings.resolveDisplayValue(context, str);
        currentAd = NativeAdManager.getNativeAd(str);
        if (z) {
            NativeAdManager.remove(str);
        }
        if (currentAd != null && currentAd.isAdLoaded()) {
            return true;
        }
        String str3 = str2;
        str2 = PlacementStrings.resolveDisplayValue(context, str3);
        currentAd = NativeAdManager.getNativeAd(str2);
        if (z) {
            NativeAdManager.remove(str2);
        }
        // currentAd keeps the second lookup's result even when this returns false.
        return (currentAd == null || !currentAd.isAdLoaded()) ? false : true;
    }

    /**
     * The banner is made visible even for an empty URL, and then keeps whatever it showed before.
     */
    private void loadBanner(Context context, String str) {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(str)) {
                try {
                    Glide.with(context).load(str).skipMemoryCache(true).placeholder(AppResources.Drawables.wc_dba).into(bannerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the banner, the icon is hidden when there is no URL.
     */
    private void loadIcon(Context context, String str) {
        if (iconView == null) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            iconView.setVisibility(View.GONE);
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(str).skipMemoryCache(true).into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snapshot read here is not stored in assets. adContainer must already be set.
     */
    public void bindAd(Context context, NativeAd nativeAd, String str) {
        bindAssets(context, nativeAd, new AdSnapshot().loadFromFile(context, str));
    }

    /**
     * Inflating with a null root drops the layout root's XML layout params. choiceContainer is not
     * looked up here, so an earlier findViews must have set it.
     */
    public void inflateAd(Context context, ViewGroup viewGroup, int i, NativeAd nativeAd) {
        ViewGroup inflated = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(i, null);
        titleView = (TextView) inflated.findViewById(AppResources.ViewIds.ad_title);
        descriptionView = (TextView) inflated.findViewById(AppResources.ViewIds.ad_description);
        bannerView = (AdjustableImageView) inflated.findViewById(AppResources.ViewIds.ad_banner);
        iconView = (ImageView) inflated.findViewById(AppResources.ViewIds.ad_icon);
        installButton = (Button) inflated.findViewById(AppResources.ViewIds.ad_install);
        mediaView = (MediaView) inflated.findViewById(AppResources.ViewIds.ad_media);
        bindToGroup(context, nativeAd);
        viewGroup.addView(inflated);
    }

    private void bindCurrentAd(Context context) {
        bindAssets(context, currentAd, assets);
    }

    /**
     * A media view takes precedence over the banner. Stored snapshot bytes take precedence over
     * the ad's URLs. Blank snapshot text falls back to the ad's own text.
     */
    private void bindAssets(Context context, NativeAd nativeAd, AdSnapshot adSnapshot) {
        Bitmap bitmap;
        nativeAd.unregisterView();
        if (mediaView != null) {
            mediaView.setNativeAd(nativeAd);
            mediaView.setAutoplay(true);
        } else if (adSnapshot == null || adSnapshot.imageData == null || adSnapshot.imageData.length == 0) {
            loadBanner(context, nativeAd.getAdCoverImage().getUrl());
        } else {
            bannerBitmapRef = AdSdkHelper.decodeBitmap(adSnapshot.imageData);
            if (bannerBitmapRef == null || bannerBitmapRef.get() == null) {
                loadBanner(context, nativeAd.getAdCoverImage().getUrl());
            } else {
                bitmap = (Bitmap) bannerBitmapRef.get();
                if (bannerView != null) {
                    bannerView.setImageBitmap(bitmap);
                }
            }
            // Cleared after one attempt, so binding the same snapshot again loads from the URL.
            adSnapshot.imageData = null;
        }
        try {
            // An OutOfMemoryError from icon decoding is swallowed and the icon keeps its previous
            // state. Banner decoding is not guarded.
            if (adSnapshot == null || adSnapshot.iconData == null || adSnapshot.iconData.length == 0) {
                loadIcon(context, nativeAd.getAdIcon().getUrl());
            } else {
                iconBitmapRef = AdSdkHelper.decodeBitmap(adSnapshot.iconData);
                if (iconBitmapRef == null || iconBitmapRef.get() == null) {
                    loadIcon(context, nativeAd.getAdIcon().getUrl());
                } else {
                    bitmap = (Bitmap) iconBitmapRef.get();
                    if (iconView != null) {
                        iconView.setImageBitmap(bitmap);
                    }
                }
                adSnapshot.iconData = null;
            }
        } catch (OutOfMemoryError e) {
        }
        if (adSnapshot == null) {
            titleView.setText(nativeAd.getAdTitle());
        } else if (adSnapshot.title == null || "".equals(adSnapshot.title.trim())) {
            titleView.setText(nativeAd.getAdTitle());
        } else {
            titleView.setText(adSnapshot.title);
        }
        if (adSnapshot == null) {
            descriptionView.setText(nativeAd.getAdBody());
        } else if (adSnapshot.subtitle == null || "".equals(adSnapshot.subtitle.trim())) {
            descriptionView.setText(nativeAd.getAdBody());
        } else {
            descriptionView.setText(adSnapshot.subtitle);
        }
        if (adSnapshot == null) {
            installButton.setText(nativeAd.getAdCallToAction());
        } else if (adSnapshot.callToAction == null || "".equals(adSnapshot.callToAction.trim())) {
            installButton.setText(nativeAd.getAdCallToAction());
        } else {
            installButton.setText(adSnapshot.callToAction);
        }
        // Created only once per binder. Later binds, even of a different ad, keep the first
        // AdChoices view.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            choiceContainer.removeAllViews();
            choiceContainer.addView(adChoicesView, 0);
        }
        List<View> clickableViews = getClickableViews();
        if (clickableViews == null || clickableViews.isEmpty()) {
            nativeAd.registerViewForInteraction(adContainer);
        } else {
            nativeAd.registerViewForInteraction(adContainer, clickableViews);
        }
        // The container is shown only after the ad has been registered with its views.
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Missing ids yield null. Banner, icon and media are optional; the bind methods dereference
     * title, description, install and the choice container.
     */
    public void findViews(ViewGroup viewGroup) {
        bannerView = (AdjustableImageView) viewGroup.findViewById(AppResources.ViewIds.ad_banner);
        iconView = (ImageView) viewGroup.findViewById(AppResources.ViewIds.ad_icon);
        titleView = (TextView) viewGroup.findViewById(AppResources.ViewIds.ad_title);
        descriptionView = (TextView) viewGroup.findViewById(AppResources.ViewIds.ad_description);
        installButton = (Button) viewGroup.findViewById(AppResources.ViewIds.ad_install);
        choiceContainer = (LinearLayout) viewGroup.findViewById(AppResources.ViewIds.ad_choice_container);
        mediaView = (MediaView) viewGroup.findViewById(AppResources.ViewIds.ad_media);
    }

    /**
     * Inflating against the parent keeps the root's layout params without attaching it. All
     * existing children are then replaced. The views are retargeted, but adContainer is not.
     */
    public void inflateAdInto(Context context, ViewGroup viewGroup, int i, NativeAd nativeAd) {
        ViewGroup inflated = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(i, viewGroup, false);
        if (inflated != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(inflated);
            findViews(inflated);
            bindNativeAd(context, inflated, nativeAd);
        }
    }

    public void bindToGroup(Context context, NativeAd nativeAd) {
        bindNativeAd(context, adContainer, nativeAd);
    }

    /**
     * A null group does nothing and leaves currentAd unchanged. With a media view, the banner URL
     * is not loaded.
     */
    public void bindNativeAd(Context context, ViewGroup viewGroup, NativeAd nativeAd) {
        if (viewGroup != null) {
            currentAd = nativeAd;
            nativeAd.unregisterView();
            viewGroup.setVisibility(View.VISIBLE);
            NativeAd.Image e = nativeAd.getAdIcon();
            titleView.setText(nativeAd.getAdTitle());
            installButton.setText(nativeAd.getAdCallToAction());
            descriptionView.setText(nativeAd.getAdBody());
            if (mediaView != null) {
                if (iconView != null) {
                    NativeAd.downloadAndDisplayImage(e, iconView);
                }
                mediaView.setNativeAd(nativeAd);
                mediaView.setAutoplay(true);
            } else {
                loadIcon(context, e.getUrl());
                loadBanner(context, nativeAd.getAdCoverImage().getUrl());
            }
            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(context, nativeAd, true);
                choiceContainer.removeAllViews();
                choiceContainer.addView(adChoicesView, 0);
            }
            List<View> clickableViews = getClickableViews();
            if (clickableViews == null || clickableViews.isEmpty()) {
                nativeAd.registerViewForInteraction(viewGroup);
            } else {
                nativeAd.registerViewForInteraction(viewGroup, clickableViews);
            }
        }
    }

    public void showAd(Activity activity, String str, String str2, String str3, int i, int i2, boolean z) {
        // The caller's z becomes the remove-from-cache flag.
        showAdWithFallback(activity, str, str2, str3, i, i2, false, z);
    }

    /**
     * i selects the no-ad action: 1 hides the container, 2 finishes the activity, anything else
     * leaves the screen as is. str names the snapshot file, which is also checked for staleness.
     */
    public void showAdWithFallback(Activity activity, String str, String str2, String str3, int i, int i2, boolean z, boolean z2) {
        boolean z3;
        if (loadCachedAd(activity, str2, str3, z2)) {
            // A usable cached ad is still skipped when the snapshot named by str is stale.
            z3 = !AdCacheCheck.isCacheStale(activity, str);
        } else {
            z3 = false;
        }
        if (!z3) {
            if (i == 1) {
                adContainer.setVisibility(View.GONE);
            } else if (i == 2) {
                activity.finish();
            }
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        if (i2 > 0) {
            cornerRadius = i2;
        }
        // Must run before bindCurrentAd, which reads assets.
        createAssetCache(activity, str);
        if (cornerRadius > 0) {
            AdImageSizer.setAdImageSize(bannerView, cornerRadius);
        }
        bindCurrentAd(activity);
    }

    public void showAdWithDefaults(Activity activity, int i) {
        String getPidc1 = PlacementStrings.getPidc1(activity);
        String getPidf1 = PlacementStrings.getPidf1(activity);
        if (AdSwitchPrefs.loadEnabled(activity)) {
            getPidc1 = PlacementStrings.mapIfEnabled(activity, getPidc1);
            getPidf1 = PlacementStrings.mapIfEnabled(activity, getPidf1);
        }
        // Mode 2 finishes the activity when no fresh ad is found. true removes the looked-up
        // entries from the cache.
        showAd(activity, AdSnapshot.appendPackageName(activity, "fadfnra_2017"), getPidc1, getPidf1, 2, i, true);
    }

    /**
     * After this the binder holds no ad or snapshot. Bitmaps are recycled only if still reachable.
     */
    public void release() {
        if (bannerView != null) {
            bannerView.setImageDrawable(null);
            bannerView = null;
        }
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView = null;
        }
        if (mediaView != null) {
            mediaView.destroy();
        }
        if (currentAd != null) {
            currentAd.unregisterView();
            currentAd.destroy();
        }
        currentAd = null;
        assets = null;
        if (bannerBitmapRef != null && bannerBitmapRef.get() != null) {
            ((Bitmap) bannerBitmapRef.get()).recycle();
        }
        if (iconBitmapRef != null && iconBitmapRef.get() != null) {
            ((Bitmap) iconBitmapRef.get()).recycle();
        }
        bannerBitmapRef = null;
        iconBitmapRef = null;
    }
}
