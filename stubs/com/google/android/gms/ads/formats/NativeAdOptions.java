// Stand-in for Google Mobile Ads' NativeAdOptions: carries nothing.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static class Builder {
        /** setVideoOptions */
        public Builder a(VideoOptions options) {
            return this;
        }

        /** build */
        public NativeAdOptions a() {
            return new NativeAdOptions();
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
