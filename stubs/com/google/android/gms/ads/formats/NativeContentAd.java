// Stand-in for Google Mobile Ads' content native ad (see NativeAd).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** video controller */
    public VideoController h() {
        return videoController();
    }

    /** destroy */
    public void i() {
    }

    /** The code implements it under either name; the stand-in calls onContentAdLoaded. */
    public interface OnContentAdLoadedListener {
        default void onContentAdLoaded(NativeContentAd ad) {
            a(ad);
        }

        default void a(NativeContentAd ad) {
        }
    }
}
