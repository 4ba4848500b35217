// Stand-in for the Connect SDK's MediaInfo (connect-sdk-android, served by no registry): a media
// item sent to a TV; only the members the app calls.
package com.connectsdk.core;

import java.util.Collections;
import java.util.List;

/** The icon is the one image; getImages() is null when none was set. */
public class MediaInfo {

    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private List<ImageInfo> images;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public static class Builder {

        private final MediaInfo info;

        public Builder(String url, String mimeType) {
            info = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setIcon(String iconUrl) {
            info.images = Collections.singletonList(new ImageInfo(iconUrl));
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
