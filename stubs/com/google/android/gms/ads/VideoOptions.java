// Stand-in for Google Mobile Ads' VideoOptions: carries nothing.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** setStartMuted */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** build */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
