/*
 * Fills a Facebook native ad into a layout with a title, description, install button, icon, banner
 * or media view and an AdChoices slot, then registers the ad for clicks. Views are found by id,
 * either in the constructor's container or in a freshly inflated layout, and kept in fields that
 * the bind methods write to. bindNativeAd takes every value straight from the ad. The showAd path
 * instead takes an ad from the shared NativeAdManager cache, loads a saved snapshot whose image
 * bytes and texts override the ad's own, and binds through bindAssets. release clears the views
 * and recycles the decoded bitmaps.
 */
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

public class NativeAdViewBinder {

    /**
     * Set only by the one-argument constructor; bindAssets and bindToGroup register this container
     * for interaction and showAdWithFallback shows or hides it.
     */
    private ViewGroup adContainer;
    private AdjustableImageView bannerView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private MediaView mediaView;
    private LinearLayout choiceContainer;
    /**
     * Built once, from the first ad bound, and kept for later binds.
     */
    private AdChoicesView adChoicesView;
    private NativeAd currentAd;
    /**
     * Snapshot from the last showAdWithFallback call, read by bindCurrentAd.
     */
    private AdSnapshot assets;
    /**
     * When true, getClickableViews returns at most the install button.
     */
    private boolean buttonOnly = false;
    /**
     * The decoded bitmaps are kept here only so release can recycle them.
     */
    private WeakReference<Bitmap> bannerBitmapRef;
    private WeakReference<Bitmap> iconBitmapRef;

    /**
     * Kept across calls. A non-positive value passed to showAdWithFallback leaves the previous
     * width in place.
     */
    private int bannerWidth;
    String tag = NativeAdViewBinder.class.getName();

    public NativeAdViewBinder() {
    }

    public NativeAdViewBinder(ViewGroup viewGroup) {
        adContainer = viewGroup;
        findViews(adContainer);
    }

    /**
     * The fresh instance is discarded, so assets becomes whatever loadFromFile returns; bindAssets
     * falls back to the ad's own fields when the snapshot is null.
     */
    private AdSnapshot createAssetCache(Context context, String snapshotFile) {
        assets = new AdSnapshot();
        assets = assets.loadFromFile(context, snapshotFile);
        return assets;
    }

    public void setButtonOnly(boolean buttonOnly) {
        this.buttonOnly = buttonOnly;
    }

    /**
     * Example: buttonOnly true with an install button gives a one-item list; with no install
     * button either, the list is empty and the bind methods register the whole container instead.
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
    public NativeAd getCachedAd(Context context, String placementId) {
        // The raw id goes through resolveDisplayValue first, the same mapping loadCachedAd
        // applies, so callers pass unmapped ids to both.
        placementId = PlacementStrings.resolveDisplayValue(context, placementId);
        NativeAd ad = NativeAdManager.getNativeAd(placementId);
        return (ad == null || !ad.isAdLoaded()) ? null : ad;
    }

    /**
     * Tries the first placement, then the second. With removeFromCache set, each placement looked
     * up is removed even if its ad fails isAdLoaded(). The second is untouched when the first
     * succeeds.
     */
    private boolean loadCachedAd(Context context, String cpmPid, String fillPid, boolean removeFromCache) {
        // currentAd is overwritten by each lookup, so after a false result it may still hold an
        // unloaded ad from the second placement.
        cpmPid = PlacementStrings.resolveDisplayValue(context, cpmPid);
        currentAd = NativeAdManager.getNativeAd(cpmPid);
        if (removeFromCache) {
            NativeAdManager.remove(cpmPid);
        }
        if (currentAd != null && currentAd.isAdLoaded()) {
            return true;
        }
        fillPid = PlacementStrings.resolveDisplayValue(context, fillPid);
        currentAd = NativeAdManager.getNativeAd(fillPid);
        if (removeFromCache) {
            NativeAdManager.remove(fillPid);
        }
        return currentAd != null && currentAd.isAdLoaded();
    }

    /**
     * The banner is made visible even when url is empty, keeping whatever image it had. Glide
     * skips its memory cache and shows a placeholder drawable while loading; anything thrown
     * synchronously is printed and otherwise ignored.
     */
    private void loadBanner(Context context, String url) {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(url)) {
                try {
                    Glide.with(context).load(url).skipMemoryCache(true).placeholder(AppResources.Drawables.wc_dba).into(bannerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadIcon(Context context, String url) {
        if (iconView == null) {
            return;
        }
        // Unlike the banner, a missing icon url hides the icon view.
        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(View.GONE);
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        try {
            Glide.with(context).load(url).skipMemoryCache(true).into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindAd(Context context, NativeAd nativeAd, String snapshotFile) {
        // The snapshot is built for this call only, and assets is left unchanged.
        bindAssets(context, nativeAd, new AdSnapshot().loadFromFile(context, snapshotFile));
    }

    public void inflateAd(Context context, ViewGroup viewGroup, int layoutRes, NativeAd nativeAd) {
        // Inflated without a parent, so the layout root gets no parent layout params until
        // addView. The AdChoices container is not looked up here, so binding relies on the one
        // found by an earlier findViews.
        ViewGroup inflated = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, null);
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

    private void bindAssets(Context context, NativeAd nativeAd, AdSnapshot adSnapshot) {
        Bitmap bitmap;
        // Drops any earlier registration before the views are refilled and registered again at the
        // end.
        nativeAd.unregisterView();
        // The image source is the media view when present, otherwise the snapshot's image bytes,
        // otherwise the ad's cover URL; a decode that yields no bitmap also falls back to the URL.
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
                bitmap = bannerBitmapRef.get();
                if (bannerView != null) {
                    bannerView.setImageBitmap(bitmap);
                }
            }
            // The bytes are dropped whether or not decoding worked, so a second bind with the same
            // snapshot loads from the URL.
            adSnapshot.imageData = null;
        }
        // Only the icon step catches OutOfMemoryError; on that error the icon is left as it was
        // and binding carries on with the texts.
        try {
            if (adSnapshot == null || adSnapshot.iconData == null || adSnapshot.iconData.length == 0) {
                loadIcon(context, nativeAd.getAdIcon().getUrl());
            } else {
                iconBitmapRef = AdSdkHelper.decodeBitmap(adSnapshot.iconData);
                if (iconBitmapRef == null || iconBitmapRef.get() == null) {
                    loadIcon(context, nativeAd.getAdIcon().getUrl());
                } else {
                    bitmap = iconBitmapRef.get();
                    if (iconView != null) {
                        iconView.setImageBitmap(bitmap);
                    }
                }
                adSnapshot.iconData = null;
            }
        } catch (OutOfMemoryError e) {
        }
        // Each text uses the snapshot value unless the snapshot is null or that value is null or
        // blank after trim; for example a saved title of "  " falls back to getAdTitle(). The
        // title, description and install views are used without null checks, so the layout must
        // contain them.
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
        // choiceContainer must exist on the first bind; on later binds this block is skipped, so
        // the AdChoices view keeps the ad it was first built with.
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
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Any id missing from viewGroup leaves that field null, and a null mediaView switches binding
     * to the Glide icon and banner path.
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

    public void inflateAdInto(Context context, ViewGroup viewGroup, int layoutRes, NativeAd nativeAd) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params;
        // the old children are removed before the new view is added and its views are found.
        ViewGroup inflated = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, viewGroup, false);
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

    public void bindNativeAd(Context context, ViewGroup viewGroup, NativeAd nativeAd) {
        if (viewGroup != null) {
            currentAd = nativeAd;
            // No snapshot is used on this path, and a null viewGroup skips everything, leaving
            // currentAd unchanged.
            nativeAd.unregisterView();
            viewGroup.setVisibility(View.VISIBLE);
            NativeAd.Image icon = nativeAd.getAdIcon();
            titleView.setText(nativeAd.getAdTitle());
            installButton.setText(nativeAd.getAdCallToAction());
            descriptionView.setText(nativeAd.getAdBody());
            // With a media view the icon is loaded by the ad SDK's own image helper and no banner
            // is loaded; without one, Glide loads both icon and banner.
            if (mediaView != null) {
                if (iconView != null) {
                    NativeAd.downloadAndDisplayImage(icon, iconView);
                }
                mediaView.setNativeAd(nativeAd);
                mediaView.setAutoplay(true);
            } else {
                loadIcon(context, icon.getUrl());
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

    public void showAd(Activity activity, String snapshotFile, String cpmPid, String fillPid, int noAdAction, int bannerWidth, boolean removeFromCache) {
        // Passes false for the flag that showAdWithFallback does not read.
        showAdWithFallback(activity, snapshotFile, cpmPid, fillPid, noAdAction, bannerWidth, false, removeFromCache);
    }

    /**
     * noAdAction selects the no-ad action: 1 hides the container, 2 finishes the activity, anything
     * else leaves the screen as is. snapshotFile is also checked for staleness. unused is not read.
     */
    public void showAdWithFallback(Activity activity, String snapshotFile, String cpmPid, String fillPid, int noAdAction, int bannerWidth, boolean unused, boolean removeFromCache) {
        boolean showAd;
        // Staleness is checked only once a cached ad is found, and with removeFromCache that ad
        // has already left the cache even if the snapshot turns out to be stale.
        if (loadCachedAd(activity, cpmPid, fillPid, removeFromCache)) {
            // A usable cached ad is still skipped when the snapshot is stale.
            showAd = !AdCacheCheck.isCacheStale(activity, snapshotFile);
        } else {
            showAd = false;
        }
        if (!showAd) {
            if (noAdAction == 1) {
                adContainer.setVisibility(View.GONE);
            } else if (noAdAction == 2) {
                activity.finish();
            }
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        if (bannerWidth > 0) {
            this.bannerWidth = bannerWidth;
        }
        // The snapshot has to be loaded before bindCurrentAd, which reads assets.
        createAssetCache(activity, snapshotFile);
        // Example: a first call with width 720 stores it, and a later call with 0 still sizes the
        // banner to 720.
        if (this.bannerWidth > 0) {
            AdImageSizer.setAdImageSize(bannerView, this.bannerWidth);
        }
        bindCurrentAd(activity);
    }

    public void showAdWithDefaults(Activity activity, int bannerWidth) {
        String cpmPid = PlacementStrings.getPidc1(activity);
        String fillPid = PlacementStrings.getPidf1(activity);
        // The placement ids are remapped only while the load switch is on.
        if (AdSwitchPrefs.loadEnabled(activity)) {
            cpmPid = PlacementStrings.mapIfEnabled(activity, cpmPid);
            fillPid = PlacementStrings.mapIfEnabled(activity, fillPid);
        }
        // noAdAction 2 finishes the activity when neither placement has a usable ad with a fresh
        // snapshot, and removeFromCache true takes the found ad out of the shared cache.
        showAd(activity, AdSnapshot.appendPackageName(activity, "fadfnra_2017"), cpmPid, fillPid, 2, bannerWidth, true);
    }

    public void release() {
        // The views are cleared before their bitmaps are recycled below, so these two views no
        // longer reference a recycled bitmap.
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
        // The ad is unregistered and destroyed, so showing again needs a new ad from the cache or
        // the caller.
        if (currentAd != null) {
            currentAd.unregisterView();
            currentAd.destroy();
        }
        currentAd = null;
        assets = null;
        if (bannerBitmapRef != null && bannerBitmapRef.get() != null) {
            bannerBitmapRef.get().recycle();
        }
        if (iconBitmapRef != null && iconBitmapRef.get() != null) {
            iconBitmapRef.get().recycle();
        }
        bannerBitmapRef = null;
        iconBitmapRef = null;
    }
}
