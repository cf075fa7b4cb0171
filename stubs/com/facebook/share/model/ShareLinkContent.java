// Stand-in for the Facebook SDK's ShareLinkContent: the link, title, description and image of a
// share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static class Builder {
        /**
         * Setters drop their values, so built content carries nothing, unlike the SDK's.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
