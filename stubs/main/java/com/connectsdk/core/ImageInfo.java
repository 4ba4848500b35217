// Stand-in for the Connect SDK's ImageInfo (connect-sdk-android, served by no registry): an image of
// a MediaInfo.
package com.connectsdk.core;

public class ImageInfo {

    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
