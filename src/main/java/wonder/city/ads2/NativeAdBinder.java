/*
 * Binds a native install or content ad from the ads SDK into a layout inflated from a given
 * resource id, then adds it to a parent view. Each show method inflates the layout, remembers the
 * ad and its view, and hands off to a populate method. The WithAssets variants first read a
 * SavedState by id and, when one is present, take texts and images from it in place of the ad's
 * own. Populate methods look up the title, body, button, banner, media, icon, sponsored and
 * attribution views by fixed ids, skip any the layout lacks, and register the ones found with the
 * ad view. Views and ads are kept in fields so release() can clear images and destroy the ads;
 * each show call overwrites them, so release() reaches only the most recent binding.
 */
package wonder.city.ads2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;
import java.util.List;

import wonder.city.ads.AdSdkHelper;
import wonder.city.res.AppResources;
import wonder.city.utility.AdjustableImageView;

public class NativeAdBinder {

    /**
     * Filled by whichever populate method ran last and read by release(); null when the layout
     * lacks the view.
     */
    private MediaView mediaView;
    private TextView titleView;
    private TextView bodyView;
    private Button installButton;
    private AdjustableImageView banner;
    private ImageView iconView;
    private ImageView sponsoredView;
    private ImageView attrView;
    /**
     * release() destroys only the ads and views these hold at the time it runs.
     */
    private NativeAppInstallAd installAd;
    private NativeAppInstallAdView installAdView;
    private NativeContentAd contentAd;
    private NativeContentAdView contentAdView;

    /**
     * SavedState read by the last WithAssets call and cleared in release(); the plain show methods
     * leave it as it was.
     */
    private SavedState assets;
    /**
     * Decoded bitmaps are held only weakly here; once set on an ImageView, the view's own
     * reference keeps them alive.
     */
    private WeakReference<Bitmap> iconBitmap;
    private WeakReference<Bitmap> bannerBitmap;


    /**
     * Plain content-ad entry point: the ad's own texts and images are used, and no saved state is
     * read.
     */
    public void showContentAd(final Context context, final ViewGroup parent, final int adResId, NativeContentAd nativeContentAd) {
        this.contentAd = nativeContentAd;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the root view gets no layout params from the parent;
        // addView in the populate method supplies default ones. The root of adResId must be a
        // NativeContentAdView or the cast fails.
        contentAdView = (NativeContentAdView) inflater.inflate(adResId, null);
        populateContentAd(parent, contentAdView, nativeContentAd);
    }

    public void showInstallAd(final Context context, final ViewGroup parent, final int adResId, NativeAppInstallAd appInstallAd) {
        this.installAd = appInstallAd;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // As for content ads, the root of adResId must be a NativeAppInstallAdView.
        installAdView = (NativeAppInstallAdView) inflater.inflate(adResId, null);
        populateInstallAd(parent, installAdView, appInstallAd);

    }

    public void showContentAdWithAssets(final Context context, final ViewGroup parent, final int adResId, NativeContentAd nativeContentAd, String assetsId) {
        this.contentAd = nativeContentAd;
        // Read before inflating; if this yields null, populateContentAdWithAssets takes the plain
        // path using the ad's own assets.
        SavedState savedState = new SavedState().readFromFile(context, assetsId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentAdView = (NativeContentAdView) inflater.inflate(adResId, null);
        // Kept so release() can clear it; a null result overwrites any earlier state.
        assets = savedState;
        populateContentAdWithAssets(parent, contentAdView, nativeContentAd, savedState);
    }

    /**
     * Same flow as showContentAdWithAssets, for install ads.
     */
    public void showInstallAdWithAssets(final Context context, final ViewGroup parent, final int adResId, NativeAppInstallAd appInstallAd, String assetsId) {
        this.installAd = appInstallAd;
        SavedState savedState = new SavedState().readFromFile(context, assetsId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        installAdView = (NativeAppInstallAdView) inflater.inflate(adResId, null);
        assets = savedState;
        populateInstallAdWithAssets(parent, installAdView, appInstallAd, savedState);

    }

    /**
     * Saved texts always replace the ad's texts. Saved blobs are tried first for banner and icon,
     * with the ad's own images as fallback. The media view is used only when it exists and the ad
     * hasVideoContent(); otherwise the banner is used.
     */
    private void populateInstallAdWithAssets(ViewGroup container, final NativeAppInstallAdView adView, NativeAppInstallAd nativeAppInstallAd, SavedState savedState) {
        // With no saved state, the ad's own headline, body, call to action and images are used
        // instead.
        if (savedState == null) {
            populateInstallAd(container, adView, nativeAppInstallAd);
        } else {
            // Set the text views.
            titleView = (TextView) adView.findViewById(AppResources.IdResources.ad_title);
            if (titleView != null) {
                // Saved texts map firstText to the headline, secondText to the body and thirdText
                // to the button.
                titleView.setText(savedState.firstText);
                adView.setHeadlineView(titleView);
            }
            bodyView = (TextView) adView.findViewById(AppResources.IdResources.ad_description);
            if (bodyView != null) {
                bodyView.setText(savedState.secondText);
                adView.setBodyView(bodyView);
            }
            installButton = (Button) adView.findViewById(AppResources.IdResources.ad_install);
            if (installButton != null) {
                installButton.setText(savedState.thirdText);
                adView.setCallToActionView(installButton);
            }
            // Fetched from the live ad even on the saved-asset path, since video presence comes
            // from the ad, not from the saved state.
            VideoController vc = nativeAppInstallAd.getVideoController();

            banner = (AdjustableImageView) adView.findViewById(AppResources.IdResources.ad_banner);
            mediaView = (MediaView) adView.findViewById(AppResources.IdResources.ad_media);
            // In the video case no image view is registered, so the banner is only hidden, not
            // bound to the ad.
            if (mediaView != null && vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mediaView.setVisibility(View.VISIBLE);
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            } else if (banner != null) {
                // The returned reference or its target may be null. Either case falls back to the
                // first entry of getImages().
                bannerBitmap = AdSdkHelper.decodeBitmap(savedState.secondBlob);
                if (bannerBitmap != null && bannerBitmap.get() != null) {
                    Bitmap bitmap = bannerBitmap.get();
                    banner.setImageBitmap(bitmap);
                } else {
                    // If getImages() is also null or empty, the banner keeps whatever image the layout
                    // gave it.
                    List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    if (images != null && images.size() > 0) {
                        // Only the first image is used; an ad with three images still fills the
                        // banner from index 0.
                        banner.setImageDrawable(images.get(0).getDrawable());
                    }
                }
                // Shown and registered even when neither source gave an image, unlike
                // populateInstallAd, which does both only when getImages() has entries.
                banner.setVisibility(View.VISIBLE);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
                adView.setImageView(banner);
            }
            iconView = (ImageView) adView.findViewById(AppResources.IdResources.ad_icon);
            if (iconView != null) {
                // Icon source order is the saved blob first, then getIcon(). The icon is hidden when
                // neither yields something to draw, but it is still registered as the icon view.
                iconBitmap = AdSdkHelper.decodeBitmap(savedState.firstBlob);
                if (iconBitmap != null && iconBitmap.get() != null) {
                    Bitmap bitmap = iconBitmap.get();
                    // The referent is read a second time; this check hides the icon if it was
                    // cleared between the two reads.
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                } else {
                    NativeAd.Image image = nativeAppInstallAd.getIcon();
                    if (image != null) {
                        Drawable iconDrawable = image.getDrawable();
                        if (iconDrawable != null) {
                            iconView.setImageDrawable(iconDrawable);
                        } else {
                            iconView.setVisibility(View.GONE);
                        }
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                }
                adView.setIconView(iconView);
            }

            // The sponsored marker is always hidden and the attribution view always shown,
            // whatever the ad or saved state holds.
            sponsoredView = (ImageView) adView.findViewById(AppResources.IdResources.ad_sponsored);
            if (sponsoredView != null) {
                sponsoredView.setVisibility(View.GONE);
            }
            attrView = (ImageView) adView.findViewById(AppResources.IdResources.ad_attr);
            if (attrView != null) {
                attrView.setVisibility(View.VISIBLE);
            }
            // Called only after each asset view has been registered with adView; addView then
            // appends the bound view as the container's last child.
            adView.setNativeAd(nativeAppInstallAd);
            container.addView(adView);

        }

    }

    /**
     * Texts come from getHeadline(), getBody() and getCallToAction(). The banner is filled, shown
     * and registered only when getImages() has at least one entry; otherwise it keeps its layout
     * visibility.
     */
    private void populateInstallAd(ViewGroup container, final NativeAppInstallAdView adView, NativeAppInstallAd nativeAppInstallAd) {

        // Set the text views.
        titleView = (TextView) adView.findViewById(AppResources.IdResources.ad_title);
        if (titleView != null) {
            titleView.setText(nativeAppInstallAd.getHeadline());
            adView.setHeadlineView(titleView);
        }
        bodyView = (TextView) adView.findViewById(AppResources.IdResources.ad_description);
        if (bodyView != null) {
            bodyView.setText(nativeAppInstallAd.getBody());
            adView.setBodyView(bodyView);
        }
        installButton = (Button) adView.findViewById(AppResources.IdResources.ad_install);
        if (installButton != null) {
            installButton.setText(nativeAppInstallAd.getCallToAction());
            adView.setCallToActionView(installButton);
        }
        VideoController vc = nativeAppInstallAd.getVideoController();

        banner = (AdjustableImageView) adView.findViewById(AppResources.IdResources.ad_banner);
        mediaView = (MediaView) adView.findViewById(AppResources.IdResources.ad_media);
        // With video, the media view is registered and the banner hidden; the banner branch is
        // reached only for non-video ads or layouts without a media view.
        if (mediaView != null && vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        } else  if (banner != null) {
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images != null && images.size() > 0) {
                banner.setImageDrawable(images.get(0).getDrawable());
                banner.setVisibility(View.VISIBLE);
                adView.setImageView(banner);
                // When getImages() is empty, the media view, if any, also keeps its layout
                // visibility, since it is hidden only here.
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
            }
        }

        iconView = (ImageView) adView.findViewById(AppResources.IdResources.ad_icon);
        if (iconView != null) {
            // A non-null image whose drawable is null still registers the view, but hidden.
            NativeAd.Image image = nativeAppInstallAd.getIcon();
            if (image != null) {
                Drawable iconDrawable = image.getDrawable();
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                // Here the icon is registered only when getIcon() is non-null, unlike the saved-asset
                // path, which registers it regardless.
                adView.setIconView(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        sponsoredView = (ImageView) adView.findViewById(AppResources.IdResources.ad_sponsored);
        if (sponsoredView != null) {
            sponsoredView.setVisibility(View.GONE);
        }
        attrView = (ImageView) adView.findViewById(AppResources.IdResources.ad_attr);
        if (attrView != null) {
            attrView.setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
        container.addView(adView);

    }

    /**
     * Content counterpart of populateInstallAd: texts come from getHeadline(), getBody() and
     * getCallToAction(), the media or banner choice follows video content, and the icon view shows
     * getLogo(). Unlike the install path, it also makes both the container and the ad view visible
     * before adding, so a container hidden beforehand is revealed.
     */
    private void populateContentAd(ViewGroup container, final NativeContentAdView adView, NativeContentAd nativeContentAd) {


        // Set the text views.
        titleView = (TextView) adView.findViewById(AppResources.IdResources.ad_title);
        if (titleView != null) {
            titleView.setText(nativeContentAd.getHeadline());
            adView.setHeadlineView(titleView);
        }
        bodyView = (TextView) adView.findViewById(AppResources.IdResources.ad_description);
        if (bodyView != null) {
            bodyView.setText(nativeContentAd.getBody());
            adView.setBodyView(bodyView);
        }
        installButton = (Button) adView.findViewById(AppResources.IdResources.ad_install);
        if (installButton != null) {
            installButton.setText(nativeContentAd.getCallToAction());
            adView.setCallToActionView(installButton);
        }

        // As in the install paths, hasVideoContent() on this controller alone picks media view or
        // banner.
        VideoController vc = nativeContentAd.getVideoController();

        banner = (AdjustableImageView) adView.findViewById(AppResources.IdResources.ad_banner);
        mediaView = (MediaView) adView.findViewById(AppResources.IdResources.ad_media);
        if (mediaView != null && vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        } else if (banner != null) {
            List<NativeAd.Image> images = nativeContentAd.getImages();
            if (images != null && images.size() > 0) {
                banner.setImageDrawable(images.get(0).getDrawable());
                banner.setVisibility(View.VISIBLE);
                adView.setImageView(banner);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
            }
        }

        iconView = (ImageView) adView.findViewById(AppResources.IdResources.ad_icon);
        if (iconView != null) {
            // getLogo() is the content-ad image used for this view; it is registered with
            // setLogoView, not setIconView, and only when the logo is non-null.
            NativeAd.Image image = nativeContentAd.getLogo();
            if (image != null) {
                Drawable iconDrawable = image.getDrawable();
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                adView.setLogoView(iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        // Same fixed rule as the install paths: sponsored hidden, attribution shown.
        sponsoredView = (ImageView) adView.findViewById(AppResources.IdResources.ad_sponsored);
        if (sponsoredView != null) {
            sponsoredView.setVisibility(View.GONE);
        }
        attrView = (ImageView) adView.findViewById(AppResources.IdResources.ad_attr);
        if (attrView != null) {
            attrView.setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);

        // Both are forced visible here; the install paths and populateContentAdWithAssets do not
        // change container visibility.
        container.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        container.addView(adView);

    }

    /**
     * Saved-asset counterpart of populateContentAd, following the same rules as
     * populateInstallAdWithAssets: saved texts replace the ad's, saved blobs come before
     * getImages() and getLogo(), and a null state falls back to the plain path. It does not set
     * the container or the ad view visible, so a hidden container stays hidden.
     */
    private void populateContentAdWithAssets(ViewGroup container, final NativeContentAdView adView, NativeContentAd nativeContentAd, SavedState savedState) {

        if (savedState == null) {
            populateContentAd(container, adView, nativeContentAd);
        } else {
            // Set the asset views.
            titleView = (TextView) adView.findViewById(AppResources.IdResources.ad_title);
            if (titleView != null) {
                titleView.setText(savedState.firstText);
                adView.setHeadlineView(titleView);
            }
            bodyView = (TextView) adView.findViewById(AppResources.IdResources.ad_description);
            if (bodyView != null) {
                bodyView.setText(savedState.secondText);
                adView.setBodyView(bodyView);
            }
            installButton = (Button) adView.findViewById(AppResources.IdResources.ad_install);
            if (installButton != null) {
                installButton.setText(savedState.thirdText);
                adView.setCallToActionView(installButton);
            }
            VideoController vc = nativeContentAd.getVideoController();

            banner = (AdjustableImageView) adView.findViewById(AppResources.IdResources.ad_banner);
            mediaView = (MediaView) adView.findViewById(AppResources.IdResources.ad_media);
            if (mediaView != null && vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mediaView.setVisibility(View.VISIBLE);
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            } else if (banner != null) {

                // secondBlob holds the banner and firstBlob the icon, the same slots the install
                // path reads.
                bannerBitmap = AdSdkHelper.decodeBitmap(savedState.secondBlob);
                if (bannerBitmap != null && bannerBitmap.get() != null) {
                    Bitmap bitmap = bannerBitmap.get();
                    banner.setImageBitmap(bitmap);
                } else {
                    List<NativeAd.Image> images = nativeContentAd.getImages();
                    if (images != null && images.size() > 0) {
                        banner.setImageDrawable(images.get(0).getDrawable());
                    }
                }
                // Made visible and registered even when both sources fail, keeping the layout's
                // own image in that case.
                banner.setVisibility(View.VISIBLE);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
                adView.setImageView(banner);
            }

            iconView = (ImageView) adView.findViewById(AppResources.IdResources.ad_icon);
            if (iconView != null) {

                // Icon order is the decoded firstBlob, then getLogo(); when both fail, the view is
                // hidden yet still registered as the logo view, unlike in populateContentAd.
                iconBitmap = AdSdkHelper.decodeBitmap(savedState.firstBlob);
                if (iconBitmap != null && iconBitmap.get() != null) {
                    Bitmap bitmap = iconBitmap.get();
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                } else {
                    NativeAd.Image image = nativeContentAd.getLogo();
                    if (image != null) {
                        Drawable iconDrawable = image.getDrawable();
                        if (iconDrawable != null) {
                            iconView.setImageDrawable(iconDrawable);
                        } else {
                            iconView.setVisibility(View.GONE);
                        }
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                }
                adView.setLogoView(iconView);
            }

            sponsoredView = (ImageView) adView.findViewById(AppResources.IdResources.ad_sponsored);
            if (sponsoredView != null) {
                sponsoredView.setVisibility(View.GONE);
            }
            attrView = (ImageView) adView.findViewById(AppResources.IdResources.ad_attr);
            if (attrView != null) {
                attrView.setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeContentAd);

            container.addView(adView);

        }
    }

    /**
     * Drops view images and saved assets, then calls destroy() on the ads. Each ad view's media
     * view is detached before destroy() is called on that view.
     */
    public void release() {

        // Clearing each drawable drops the view's reference to the decoded or ad-supplied image
        // before the field is cleared.
        if (banner != null) {
            banner.setImageDrawable(null);
            banner = null;
        }

        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView = null;
        }

        if (sponsoredView != null) {
            sponsoredView.setImageDrawable(null);
            sponsoredView = null;
        }

        if (attrView != null) {
            attrView.setImageDrawable(null);
            attrView = null;
        }

        // Only the state from the last WithAssets call is cleared; earlier states were already
        // replaced in the field.
        if (assets != null) {
            assets.clear();
            assets = null;
        }

        // Each kind is torn down in the same order: the ad's destroy() first, then its view's
        // media view is detached and the view destroyed. The ad and view fields keep their
        // references after this.
        if (contentAd != null) {
            contentAd.destroy();
        }

        if (contentAdView != null) {
            // Detached before destroy() so the ad view no longer refers to the media view being let go
            // below.
            contentAdView.setMediaView(null);
            contentAdView.destroy();
        }

        if (installAd != null) {
            installAd.destroy();
        }

        if (installAdView != null) {
            installAdView.setMediaView(null);
            installAdView.destroy();
        }

        // Dropped last, after both ad views have let go of it through setMediaView(null).
        if (mediaView != null) {
            mediaView = null;
        }

    }


}
