// Stand-in for the Facebook SDK's ShareLinkContent: the link, title, description and image of a
// share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static class Builder {
        /** setContentUrl */
        public Builder a(Uri contentUrl) {
            return this;
        }

        /** setContentTitle */
        public Builder b(String title) {
            return this;
        }

        /** setContentDescription */
        public Builder a(String description) {
            return this;
        }

        /** setImageUrl */
        public Builder b(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
