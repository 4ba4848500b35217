/*
 * Shared string keys for session, user, language, country and configuration values, plus a few
 * numeric constants such as a default limit and one hour in milliseconds.
 */
package com.evberen.ottsdk.constants;

public class SessionKeys {
    public static String sessionInfo = "session_info";
    public static String sessionId = "session_id";
    public static String initialInfo = "initial_info";
    public static String locationInfo = "location_info";
    public static String userInfo = "user_info";
    public static String userAdditionalDetails = "user_additional_details";
    public static String displayLanguage = "display_language";
    /**
     * Keys are matched as exact strings, so spellings such as prefered and intial must stay as
     * written.
     */
    public static String preferredLanguage = "prefered_language";
    public static String preferredTimezone = "prefered_timezone";
    public static String preferredMultiLanguage = "prefered_multi_language";
    public static String initialLaunch = "intial_launch";
    public static String countryIsdCode = "country_isd_code";
    public static String countryIcon = "country_icon";
    public static String countryList = "country_list";
    public static String filtersList = "filters_list";
    public static String configurationInfo = "configuration_info";
    public static String configurationRequestTime = "configuration_request_time";
    public static String msisdnFromHeader = "msisdn_from_header";
    public static int defaultLimit = 100000;
    /**
     * 1000 * 60 is the int 60000, then multiplying by 60L gives the long 3600000, which is boxed
     * into a Long.
     */
    public static Long oneHourMillis = 1000 * 60 * 60L;
    /**
     * The standard MIME type for URL-encoded form bodies.
     */
    public static String formContentType = "application/x-www-form-urlencoded";
    public static String systemFeaturesInfo = "system_features_info";
    public static int constantOne = 1;
    public static int constantTwo = 2;
    public static int constantFive = 5;
}
