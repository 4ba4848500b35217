/*
 * Top-level reply for a stream request: the candidate streams, polling session data, analytics, a
 * status object, a bitrate cap and player settings. Gson treats every field as optional, so a
 * caller checks each for null before use; the list getters hand back the parsed lists themselves.
 */
package com.evberen.ottsdk.model.stream;

import com.evberen.ottsdk.model.StreamStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamResponse {

    @SerializedName("streams")
    @Expose
    private List<Stream> streams;
    @SerializedName("sessionInfo")
    @Expose
    private SessionInfo sessionInfo;
    @SerializedName("analyticsInfo")
    @Expose
    private AnalyticsInfo analyticsInfo;
    @SerializedName("streamStatus")
    @Expose
    private StreamStatus streamStatus;
    @SerializedName("maxBitrateAllowed")
    @Expose
    private Integer maxBitrateAllowed;
    @SerializedName("playerSettings")
    @Expose
    private List<PlayerSetting> playerSettings;

    public AnalyticsInfo getAnalyticsInfo() {
        return analyticsInfo;
    }

    public Integer getMaxBitrateAllowed() {
        return maxBitrateAllowed;
    }

    public List<PlayerSetting> getPlayerSettings() {
        return playerSettings;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public static class SessionInfo {

        @SerializedName("streamPollKey")
        @Expose
        private String streamPollKey;
        /**
         * Long, so an interval missing from the JSON is null; passing it where a primitive long is
         * expected unboxes it and throws NullPointerException.
         */
        @SerializedName("pollIntervalInMillis")
        @Expose
        private Long pollIntervalInMillis;

        public Long getPollIntervalInMillis() {
            return pollIntervalInMillis;
        }

        public String getStreamPollKey() {
            return streamPollKey;
        }
    }

    /**
     * Settings arrive as fieldCode/value pairs in a list rather than a map, so finding one is a
     * linear scan, and repeated codes are all kept.
     */
    public static class PlayerSetting {

        @SerializedName("fieldCode")
        @Expose
        private String fieldCode;
        @SerializedName("value")
        @Expose
        private String value;

        public String getFieldCode() {
            return fieldCode;
        }

        public String getValue() {
            return value;
        }
    }
}
