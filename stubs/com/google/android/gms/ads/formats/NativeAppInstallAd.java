// Stand-in for Google Mobile Ads' app-install native ad (see NativeAd).
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** The app's icon; the stand-in has none. */
    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
