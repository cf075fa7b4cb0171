// Stand-in for Google Mobile Ads' native ad base: a headline, a body and a call to action; no
// images. The SDK declares these getters on each ad type; the stand-in keeps them here.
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

    public CharSequence getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
