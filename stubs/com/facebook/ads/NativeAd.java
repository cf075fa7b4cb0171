// Stand-in for Facebook Audience Network's NativeAd (the SDK cannot be had here). A load answers
// "no fill" through the listener's error callback, on the main looper, as on a device with no ad
// inventory. Only a test may make loads deliver a plain ad (serveTestAd).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    private static final String TAG = "StandInNativeAd";
    private static String[] testAd;

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private String title;
    private String body;
    private String callToAction;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Test hook: later loads deliver a plain ad with these texts; null texts go back to "no fill". */
    public static void serveTestAd(String title, String body, String callToAction) {
        testAd = title == null ? null : new String[]{title, body, callToAction};
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        load();
    }

    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        load();
    }

    private void load() {
        // Loads answer no fill unless a test served an ad; the SDK fetches one from the network.
        final String[] served = testAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (served == null) {
                    Log.d(TAG, "no fill for " + placementId);
                    if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                title = served[0];
                body = served[1];
                callToAction = served[2];
                loaded = true;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Gives an image with a null URL, unlike the SDK, which gives the loaded ad's icon.
     */
    public Image getAdIcon() {
        return new Image(null);
    }

    public Image getAdCoverImage() {
        return new Image(null);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public void unregisterView() {
    }

    /**
     * Does nothing, so no impression or click is ever reported, unlike the SDK.
     */
    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickable) {
    }

    /** The stand-in's images have no address, so nothing is shown. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
