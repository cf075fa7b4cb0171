// Stand-in for Facebook Audience Network's InterstitialAd. A load answers "no fill" through the
// listener's error callback on the main looper; only a test may make loads deliver a plain ad
// (serveTestAd). Showing a loaded ad reports an impression and answers true.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static boolean testFill;

    private AdListener listener;
    private boolean loaded;

    /**
     * The context and placement id are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** Test hook: true makes later loads deliver a plain ad, false goes back to "no fill". */
    public static void serveTestAd(boolean fill) {
        testFill = fill;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Loads answer no fill unless a test set fill; the SDK fetches a real ad.
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    /** true when a loaded ad was shown */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) listener.onLoggingImpression(this);
        return true;
    }
}
