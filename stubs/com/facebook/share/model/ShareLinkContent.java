package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook link share content: title, link, image and description, set through
 * its Builder.
 */
public class ShareLinkContent {

    private String contentTitle;
    private Uri contentUrl;
    private Uri imageUrl;
    private String contentDescription;

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public static class Builder {

        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        /**
         * build() returns the Builder's own instance, not a new copy as in the Facebook SDK, so
         * later setters still change it.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
