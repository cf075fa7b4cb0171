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

    /** setAdListener */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd with one media cache flag */
    public void a(MediaCacheFlag flag) {
        load();
    }

    /** loadAd with media cache flags */
    public void a(EnumSet<MediaCacheFlag> flags) {
        load();
    }

    private void load() {
        final String[] served = testAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (served == null) {
                    Log.d(TAG, "no fill for " + placementId);
                    if (listener != null) listener.a(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                title = served[0];
                body = served[1];
                callToAction = served[2];
                loaded = true;
                if (listener != null) listener.a(NativeAd.this);
            }
        });
    }

    /** destroy */
    public void b() {
        loaded = false;
    }

    /** isAdLoaded */
    public boolean c() {
        return loaded;
    }

    /** icon image */
    public Image e() {
        return new Image(null);
    }

    /** cover image */
    public Image f() {
        return new Image(null);
    }

    /** title */
    public String h() {
        return title;
    }

    /** body */
    public String j() {
        return body;
    }

    /** call to action */
    public String k() {
        return callToAction;
    }

    /** unregisterView */
    public void w() {
    }

    /** registerViewForInteraction */
    public void a(View view) {
    }

    /** registerViewForInteraction with the clickable views */
    public void a(View view, List<View> clickable) {
    }

    /** downloadAndDisplayImage: the stand-in's images have no address, so nothing is shown. */
    public static void a(Image image, ImageView view) {
    }

    public enum MediaCacheFlag {
        NONE,
        /** all media */
        e
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        /** url */
        public String a() {
            return url;
        }
    }
}
