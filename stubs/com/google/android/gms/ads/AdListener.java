// Stand-in for Google Mobile Ads' AdListener (the SDK cannot be had here): every callback is a
// no-op the code may override. The stand-ins fire onAdFailedToLoad for "no fill", onAdLoaded when
// a test ad loads, and onAdOpened then onAdClosed when an interstitial is shown and closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
