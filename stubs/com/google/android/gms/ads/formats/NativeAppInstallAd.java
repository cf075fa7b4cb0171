// Stand-in for Google Mobile Ads' app-install native ad (see NativeAd).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** video controller */
    public VideoController j() {
        return videoController();
    }

    /** destroy */
    public void k() {
    }

    /** The code implements it under either name; the stand-in calls onAppInstallAdLoaded. */
    public interface OnAppInstallAdLoadedListener {
        default void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            a(ad);
        }

        default void a(NativeAppInstallAd ad) {
        }
    }
}
