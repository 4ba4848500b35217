/*
 * Describes one playable stream from a StreamResponse: the url and type, plus nested objects for
 * the license key, a signed url, session parameters and closed captions. Gson maps each JSON
 * object to the nested class of its field, and a missing object leaves that field null, so a chain
 * such as getStreamKeys().getLicenseKey() needs the middle step checked first. The nested classes
 * are static, which lets Gson build them without an enclosing Stream instance.
 */
package com.evberen.ottsdk.model.stream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stream {

    /**
     * streamType is free text; nothing here limits it to a fixed set of values, so comparisons
     * against it are the caller's.
     */
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("streamType")
    @Expose
    private String streamType;
    @SerializedName("streamKeys")
    @Expose
    private StreamKeys streamKeys;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("params")
    @Expose
    private StreamParams params;
    @SerializedName("closeCaptions")
    @Expose
    private CloseCaptions closeCaptions;

    public Attributes getAttributes() {
        return attributes;
    }

    public CloseCaptions getCloseCaptions() {
        return closeCaptions;
    }

    public StreamParams getParams() {
        return params;
    }

    public StreamKeys getStreamKeys() {
        return streamKeys;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getUrl() {
        return url;
    }

    public static class StreamKeys {

        @SerializedName("licenseKey")
        @Expose
        private String licenseKey;

        public String getLicenseKey() {
            return licenseKey;
        }
    }

    public static class Attributes {

        @SerializedName("signedUrl")
        @Expose
        private String signedUrl;

        public String getSignedUrl() {
            return signedUrl;
        }
    }

    /**
     * messageTimeout is held as text, so a numeric use needs parsing; Integer.parseInt throws
     * NumberFormatException on null or on non-digit text.
     */
    public static class StreamParams {

        @SerializedName("localNowSessionId")
        @Expose
        private String localNowSessionId;
        @SerializedName("messageTimeout")
        @Expose
        private String messageTimeout;
        @SerializedName("nationalFeedMessage")
        @Expose
        private String nationalFeedMessage;

        public String getLocalNowSessionId() {
            return localNowSessionId;
        }

        public String getMessageTimeout() {
            return messageTimeout;
        }

        public String getNationalFeedMessage() {
            return nationalFeedMessage;
        }
    }

    /**
     * defaultLang is stored apart from ccList, and nothing here links it to a CcList entry, so any
     * match by language is left to the caller; ccList keeps the order of the JSON array.
     */
    public static class CloseCaptions {

        @SerializedName("defaultLang")
        @Expose
        private String defaultLang;
        @SerializedName("ccList")
        @Expose
        private List<CcList> ccList;

        public List<CcList> getCcList() {
            return ccList;
        }

        public String getDefaultLang() {
            return defaultLang;
        }
    }

    public static class CcList {

        @SerializedName("language")
        @Expose
        private String language;
        @SerializedName("fileType")
        @Expose
        private String fileType;
        @SerializedName("filePath")
        @Expose
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public String getFileType() {
            return fileType;
        }

        public String getLanguage() {
            return language;
        }
    }

    /**
     * A stream ad url with a list of time slots, each slot an offset kept as text and a length in
     * whole seconds held as an Integer.
     */
    public static class AdInfo {

        @SerializedName("streamAdUrl")
        @Expose
        private String streamAdUrl;
        @SerializedName("adTimeSlots")
        @Expose
        private List<AdTimeSlots> adTimeSlots;

        public List<AdTimeSlots> getAdTimeSlots() {
            return adTimeSlots;
        }

        public String getStreamAdUrl() {
            return streamAdUrl;
        }
    }

    public static class AdTimeSlots {

        @SerializedName("offset")
        @Expose
        private String offset;
        /**
         * Integer, so an absent value is null rather than 0.
         */
        @SerializedName("durationInSecs")
        @Expose
        private Integer durationInSecs;

        public Integer getDurationInSecs() {
            return durationInSecs;
        }

        public String getOffset() {
            return offset;
        }
    }
}
