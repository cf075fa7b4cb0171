// Stand-in for Google Mobile Ads' NativeContentAdView: a plain FrameLayout that is the root of
// the adv_* layouts; it keeps the ad it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the SDK registers the logo view.
     */
    public void setLogoView(View view) {
    }
}
