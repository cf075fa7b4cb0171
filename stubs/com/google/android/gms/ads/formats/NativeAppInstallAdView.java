// Stand-in for Google Mobile Ads' NativeAppInstallAdView: a plain FrameLayout that is the root of
// the adv_* layouts; it keeps the ad it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon view is ignored; the SDK registers it.
     */
    public void setIconView(View view) {
    }
}
