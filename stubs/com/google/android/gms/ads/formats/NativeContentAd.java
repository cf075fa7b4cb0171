// Stand-in for Google Mobile Ads' content native ad (see NativeAd).
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** The advertiser's logo; the stand-in has none. */
    public Image getLogo() {
        return null;
    }

    public void destroy() {
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
