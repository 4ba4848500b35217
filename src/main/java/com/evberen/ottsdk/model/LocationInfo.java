/*
 * Holds the location response parsed by Gson: top-level place strings plus three nested groups for
 * analytics, client version and IP details. Every nested class is a static, getter-only holder,
 * and any group or field missing from the JSON stays null, so readers need to null-check each
 * step, for example getIpInfo() before getTimezone().
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The location response, stored as it arrives and read back by PreferenceStoreImpl.
 */
public class LocationInfo {

    @SerializedName("analyticsInfo")
    @Expose
    private AnalyticsInfo analyticsInfo;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("clientInfo")
    @Expose
    private ClientInfo clientInfo;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * The top-level countryCode and ipInfo.countryCode come from separate keys; nothing here keeps
     * them equal.
     */
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("ipInfo")
    @Expose
    private IpInfo ipInfo;
    @SerializedName("region")
    @Expose
    private String region;

    public AnalyticsInfo getAnalyticsInfo() {
        return analyticsInfo;
    }

    public String getCity() {
        return city;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public String getRegion() {
        return region;
    }

    public static class AnalyticsInfo {

        @SerializedName("analyticsId")
        @Expose
        private String analyticsId;
        @SerializedName("authKey")
        @Expose
        private String authKey;

        public String getAnalyticsId() {
            return analyticsId;
        }

        public String getAuthKey() {
            return authKey;
        }
    }

    /**
     * updateType is an Integer with no defined values in this class; it is null, not 0, when the
     * key is missing.
     */
    public static class ClientInfo {

        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("updateType")
        @Expose
        private Integer updateType;
        /**
         * Kept as the raw string from JSON; no comparison or parsing happens here.
         */
        @SerializedName("versionNumber")
        @Expose
        private String versionNumber;

        public String getDescription() {
            return description;
        }

        public Integer getUpdateType() {
            return updateType;
        }

        public String getVersionNumber() {
            return versionNumber;
        }
    }

    public static class IpInfo {

        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("timezone")
        @Expose
        private String timezone;
        @SerializedName("trueIP")
        @Expose
        private String trueIP;

        public String getCountryCode() {
            return countryCode;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getTrueIP() {
            return trueIP;
        }
    }
}
