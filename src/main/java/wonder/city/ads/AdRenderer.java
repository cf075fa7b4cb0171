/*
 * Shows one locally stored ad inside a container the caller supplies, and wires its views to open
 * the advertised app's store page. inflateAd loads the saved list from AdRepository and hands it
 * to showAds. showAds checks that ads are allowed, picks a random entry whose app isn't installed
 * and calls bindAd to fill whichever known views the layout contains. bindAd stores the view
 * references in fields that loadBanner, loadIcon and release then use, so bindAd must run before
 * those. release clears the fields, and the instance can bind again afterwards.
 */
package wonder.city.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Random;

import wonder.city.res.AppResources;
import wonder.city.utility.AdjustableImageView;

public class AdRenderer {

    private Bitmap bannerBitmap;
    private Bitmap iconBitmap;
    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private AdjustableImageView bannerView;
    private ImageView iconView;
    private ImageView sponsoredView;
    private ImageView attrView;

    public AdRenderer() {
    }

    public void inflateAd(Context context, ViewGroup ticeGroup, int resId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout's root layout parameters are not applied,
        // and bindAd later adds the view to the wrapper as it is.
        ViewGroup view = (ViewGroup) inflater.inflate(resId, null);
        List<AdItem> ads = AdRepository.loadSavedAds(context);
        showAds(context, ticeGroup, view, ads);
    }

    public void showAds(Context context, ViewGroup wrapper, ViewGroup adiew, List<AdItem> ads) {
        if (!AdSdkHelper.isAdsAllowed(context))
            return;

        if (ads == null || ads.size() == 0)
            return;

        AdItem info = pickAd(context, ads);
        if (info != null)
            bindAd(context, wrapper, adiew, info);
    }

    // Picks a random ad whose app is not installed yet, dropping installed ones from the list.
    private AdItem pickAd(Context context, List<AdItem> ads) {
        if (ads == null || ads.size() == 0)
            return null;
        Random rand = new Random();
        int idx = rand.nextInt(ads.size());
        AdItem info = ads.get(idx);
        // Removal changes the caller's list, and each retry works on a list one shorter, so
        // recursion depth is at most the original size. Example: with three ads where index 1 is
        // installed, that entry is dropped and a new index is drawn from the remaining two.
        if (AdSdkHelper.isPackageInstalled(context, info.packageName)) {
            ads.remove(idx);
            if (ads.size() == 0)
                return null;
            else
                return pickAd(context, ads);
        } else
            return info;
    }

    public void bindAd(Context context, ViewGroup wrapper, ViewGroup adView, final AdItem appInfo) {
        // The listener and both image loads get the application context, so they do not hold the
        // context passed in, and Glide requests follow the application lifecycle.
        final Context appCtx = context.getApplicationContext();
        // One listener instance is shared by every clickable view, so the title, description,
        // button, banner and icon all perform the same action.
        final AdClickListener adListener = new AdClickListener(appCtx, appInfo);

        // Every lookup allows for a missing view, so a layout may contain any subset of these ids.
        titleView = (TextView) adView.findViewById(AppResources.IdResources.ad_title);

        if (titleView != null) {
            titleView.setText(appInfo.title);
            titleView.setOnClickListener(adListener);
        }

        descriptionView = (TextView) adView.findViewById(AppResources.IdResources.ad_description);

        if (descriptionView != null) {
            descriptionView.setText(appInfo.description);
            descriptionView.setOnClickListener(adListener);
        }

        installButton = (Button) adView.findViewById(AppResources.IdResources.ad_install);

        if (installButton != null) {
            installButton.setText(appInfo.actionName);
            installButton.setOnClickListener(adListener);
        }

        bannerView = (AdjustableImageView) adView.findViewById(AppResources.IdResources.ad_banner);

        if (bannerView != null) {
            loadBanner(appCtx, appInfo.bannerUrl);
            bannerView.setOnClickListener(adListener);
        }

        iconView = (ImageView) adView.findViewById(AppResources.IdResources.ad_icon);

        if (iconView != null) {
            loadIcon(appCtx, appInfo.iconUrl);
            iconView.setOnClickListener(adListener);
        }

        sponsoredView = (ImageView) adView.findViewById(AppResources.IdResources.ad_sponsored);

        if (sponsoredView != null) {
            // The sponsored badge is always hidden and the attribution image always shown for
            // these stored ads.
            sponsoredView.setVisibility(View.GONE);
        }

        attrView = (ImageView) adView.findViewById(AppResources.IdResources.ad_attr);

        if (attrView != null) {
            attrView.setVisibility(View.VISIBLE);
        }

        wrapper.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);

        // Existing children are removed first, so binding again replaces the previous ad rather
        // than stacking a second one.
        wrapper.removeAllViews();
        wrapper.addView(adView);
    }

    private void loadBanner(Context context, String bannerUrl) {
        if (bannerView == null)
            return;

        bannerView.setVisibility(View.VISIBLE);

        // With an empty URL the banner is still made visible but nothing is loaded, so it keeps
        // whatever drawable it already had.
        if (!TextUtils.isEmpty(bannerUrl)) {
            try {
                Glide.with(context).load(bannerUrl)
                        .skipMemoryCache(true)
                        .placeholder(AppResources.DrawableResources.wc_dba)
                        .into(bannerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadIcon(final Context context, String url) {
        if (iconView == null)
            return;

        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            try {
                Glide.with(context).load(url).skipMemoryCache(true).into(iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openLink(Context context, String link) {
        // The link argument carries the ad's package name, and the app's own package name is
        // passed alongside it.
        AdSdkHelper.openStore(context, link, context.getPackageName());
    }

    /**
     * A non-static inner class, so each listener keeps a reference to its AdRenderer in order to
     * call openLink.
     */
    public class AdClickListener implements View.OnClickListener {

        private Context appContext;
        private AdItem item;

        public AdClickListener(Context ctx, AdItem info) {
            this.appContext = ctx;
            this.item = info;
        }

        @Override
        public void onClick(View v) {

            if (this.item.type == 1) {
                openLink(appContext, item.packageName);
            } else if (this.item.type == 2) {

            }

        }

    }

    public void release() {
        if (bannerView != null) {
            bannerView.setImageDrawable(null);
            bannerView = null;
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

        titleView = null;
        descriptionView = null;
        installButton = null;

        if (bannerBitmap != null) {
            bannerBitmap.recycle();
            bannerBitmap = null;
        }

        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }
}
