// Stand-in for Google Mobile Ads' InterstitialAd. A load answers "no fill" through the listener's
// onAdFailedToLoad on the main looper; only a test may make loads deliver a plain ad
// (serveTestAd). Showing a loaded ad reports it opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean testFill;

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Test hook: true makes later loads deliver a plain ad, false goes back to "no fill". */
    public static void serveTestAd(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loads answer no fill unless a test set fill.
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) listener.onAdLoaded();
                else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Closed follows opened at once; the SDK waits for the user.
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
