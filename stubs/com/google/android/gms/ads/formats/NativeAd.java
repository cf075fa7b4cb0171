// Stand-in for Google Mobile Ads' native ad base: a headline, a body and a call to action; no
// images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final VideoController videoController = new VideoController();

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    /** headline */
    public CharSequence b() {
        return headline;
    }

    /** images */
    public List<Image> c() {
        return Collections.emptyList();
    }

    /** body */
    public CharSequence d() {
        return body;
    }

    /** icon (install ad) or logo (content ad) */
    public Image e() {
        return null;
    }

    /** call to action */
    public CharSequence f() {
        return callToAction;
    }

    VideoController videoController() {
        return videoController;
    }

    public abstract static class Image {
        /** drawable */
        public abstract Drawable a();
    }
}
