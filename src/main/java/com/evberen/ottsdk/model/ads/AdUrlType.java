/*
 * Gson model for one ad URL entry: a urlType string, the url, and an optional Position. The
 * position values are kept as strings, so callers must convert them before doing arithmetic, and a
 * missing position key leaves position null. Nothing here checks urlType or the url.
 */
package com.evberen.ottsdk.model.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdUrlType {

    @SerializedName("urlType")
    @Expose
    private String urlType;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Null when the JSON gives no position object for this entry.
     */
    @SerializedName("position")
    @Expose
    private Position position;

    public Position getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }

    /**
     * Midroll placement; all values are decimal strings in seconds.
     */
    public static class Position {

        @SerializedName("offset")
        @Expose
        private String offset;
        @SerializedName("interval")
        @Expose
        private String interval;
        @SerializedName("maxCount")
        @Expose
        private String maxCount;

        public String getInterval() {
            return interval;
        }

        public String getMaxCount() {
            return maxCount;
        }

        public String getOffset() {
            return offset;
        }
    }
}
