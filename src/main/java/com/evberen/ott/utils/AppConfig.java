/*
 * Holds process-wide settings as static fields, filled with defaults here and overwritten by
 * loadConfigs from the Configs object of the OttSdk init service. For most fields loadConfigs
 * copies a value only when the SDK supplies a non-blank one, so otherwise the previous value or
 * default stays. The exceptions are helpPageUrl and newGuideAndroid, which are reset on each call.
 * loadConfigs only ever turns the ad flags on. Time settings arrive in seconds and are stored in
 * milliseconds where the name ends in Ms. getRandomLiveNowDelay reads liveNowRandomMaxSecs, so its
 * spread depends on loadConfigs having run.
 */
package com.evberen.ott.utils;

import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.user.Configs;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public static boolean enabledByDefault = true;

    public static boolean bannerAdsEnabled = false;

    public static boolean nativeAdsEnabled = false;

    public static boolean interstitialAdsEnabled = false;

    public static boolean videoAdsEnabled = false;
    public static String shofolioButtonsInfo = "";
    public static String recordElementCode = "";

    public static String siteUrl = "";
    /**
     * This default applies until loadConfigs receives a non-blank replacement.
     */
    public static String searchReplaceString = "&";
    /**
     * loadConfigs can only clear this, when the SDK value is "false" in any case; any other value
     * leaves it as it was.
     */
    public static boolean packageOtpMandatory = true;

    public static boolean newGuideAndroid = true;

    /**
     * Null until the SDK supplies a pattern; unlike most fields, an empty string from the SDK is
     * copied too.
     */
    public static String validMobileRegex;
    public static String helpPageUrl = "";
    /**
     * Zero until configured; getRandomLiveNowDelay treats zero or less as 45 and writes that back
     * here.
     */
    public static int liveNowRandomMaxSecs;
    public static long liveNowDelayMs;
    public static long liveProgressRefreshMs;
    public static String localNowPollingUrl = "";
    public static int localNowPollingIntervalMs;

    public static int backupStreamDelaySecs;

    public static String hmnImagePath = "";

    /**
     * Both stay null unless the cancel-subscription JSON carries matching object keys.
     */
    public static JSONObject subscriptionInfo;
    public static JSONObject addonInfo;

    public static String signupRedirectionUrl = "";
    /**
     * Parsed as a double, so fractional seconds such as 1.5 are kept.
     */
    public static double idleDurationLiveSecs;

    public static String idleLiveExceededMessage = "";

    public static String idleLiveButtonText = "";

    public static String dvrExceededMessage = "";

    public static String dvrExceededButtonText="";

    public static String forwardRestrictionMessage="";

    public static String rewindRestrictionMessage="";

    /**
     * JSON object whose keys are the page actions that refresh the details navbar. Nothing in
     * Configs supplies it, so it stays empty unless set.
     */
    public static String disableNavbarItemsOnEventsAndCommands = "";

    /**
     * Returns a whole-second delay in milliseconds, chosen uniformly from 0 to
     * liveNowRandomMaxSecs minus one, because nextInt excludes its bound. With 45 the result lies
     * between 0 and 44000. The catch falls back to 45000 ms.
     */
    public static long getRandomLiveNowDelay() {
        try {
            if (liveNowRandomMaxSecs <= 0)
                liveNowRandomMaxSecs = 45;
            return (new Random().nextInt(liveNowRandomMaxSecs)) * 1000;
        } catch (Exception e) {
            return 45 * 1000L;
        }
    }

    /**
     * Copies the SDK configuration into the static fields, and does nothing when the SDK, its init
     * service or its configs are missing. Only NullPointerException is caught, so a non-numeric
     * interval, delay or count throws NumberFormatException to the caller, and every field after
     * the failing one stays unchanged.
     */
    public static void loadConfigs() {
        try {
            OttSdk ottSdk = OttSdk.getInstance();
            if (ottSdk != null && ottSdk.getInitService() != null && ottSdk.getInitService().getConfigs() != null) {
                Configs configs = ottSdk.getInitService().getConfigs();

                if (configs.getIsOTPSupported() != null)
                    if (configs.getIsOTPSupported().equalsIgnoreCase("false")) {
                    }
                // Each ad flag turns on only for "true" in any case; other values leave it as it
                // was.
                if (configs.getSupportBannerAds() != null && configs.getSupportBannerAds().equalsIgnoreCase("true"))
                    bannerAdsEnabled = true;
                if (configs.getSupportInterstitialAds() != null && configs.getSupportInterstitialAds().equalsIgnoreCase("true"))
                    interstitialAdsEnabled = true;
                if (configs.getSupportNativeAds() != null && configs.getSupportNativeAds().equalsIgnoreCase("true"))
                    nativeAdsEnabled = true;
                if (configs.getSupportVideoAds() != null && configs.getSupportVideoAds().equalsIgnoreCase("true"))
                    videoAdsEnabled = true;
                if (configs.getSupportLocalAds() != null) {
                    configs.getSupportLocalAds().equalsIgnoreCase("true");
                }
                if (nativeAdsEnabled || videoAdsEnabled || bannerAdsEnabled || interstitialAdsEnabled) {
                }
                if (configs.getSupportChromecast() != null) {
                    configs.getSupportChromecast().equalsIgnoreCase("true");
                }
                if (configs.getValidMobileRegex() != null) {

                    validMobileRegex = configs.getValidMobileRegex();
                }

                if (configs.getPackageOtpMandatory() != null)
                    if (configs.getPackageOtpMandatory().equalsIgnoreCase("false")) {
                        packageOtpMandatory = false;
                    }
                // Reset to true on every call so the SDK value alone decides: only "false" in any
                // case disables it.
                newGuideAndroid = true;
                if (configs.getUseNewGuideAndroid() != null)
                    if (configs.getUseNewGuideAndroid().equalsIgnoreCase("false")) {
                        newGuideAndroid = false;
                    }

                // Unlike most fields, a missing value clears this to empty, and an empty SDK
                // string is copied as is.
                helpPageUrl = configs.getHelpPageUrl() != null ? configs.getHelpPageUrl() : "";

                if (configs.getLocalNowPollingUrl() != null && configs.getLocalNowPollingUrl().trim().length() > 0) {
                    localNowPollingUrl = configs.getLocalNowPollingUrl();
                }

                if (configs.getLocalNowPollingInterval() != null && configs.getLocalNowPollingInterval().trim().length() > 0) {
                    // Seconds to milliseconds, e.g. "30" becomes 30000; surrounding spaces pass
                    // the blank check but make parseInt throw.
                    localNowPollingIntervalMs = Integer.parseInt(configs.getLocalNowPollingInterval()) * 1000;
                }

                if (configs.getHmnImagePath() != null && configs.getHmnImagePath().trim().length() > 0) {
                    hmnImagePath = configs.getHmnImagePath();
                }

                if (configs.getCancelSubscriptionInfo() != null && configs.getCancelSubscriptionInfo().trim().length() > 0) {
                    try {
                        // Expects an object such as {"subscription":{...},"addon":{...}}. A key
                        // whose value is not an object throws JSONException, which is printed.
                        // Example: a valid subscription object with a string addon sets
                        // subscriptionInfo and leaves addonInfo unchanged.
                        JSONObject jsonObject = new JSONObject(configs.getCancelSubscriptionInfo());
                        if (jsonObject.has("subscription")) {
                            subscriptionInfo = jsonObject.getJSONObject("subscription");
                        }
                        if (jsonObject.has("addon")) {
                            addonInfo = jsonObject.getJSONObject("addon");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (configs.getAndroidSignupRedirectionUrl() != null && configs.getAndroidSignupRedirectionUrl().trim().length() > 0) {
                    signupRedirectionUrl = configs.getAndroidSignupRedirectionUrl();
                }

                if (configs.getIdleDurationLive() != null && configs.getIdleDurationLive().trim().length() > 0) {
                    idleDurationLiveSecs = Double.parseDouble(configs.getIdleDurationLive());
                }

                if (configs.getIdleDurationLiveExceededMessage() != null && configs.getIdleDurationLiveExceededMessage().trim().length() > 0) {
                    idleLiveExceededMessage = configs.getIdleDurationLiveExceededMessage();
                }

                if (configs.getIdleDurationLiveButtonText() != null && configs.getIdleDurationLiveButtonText().trim().length() > 0) {
                    idleLiveButtonText = configs.getIdleDurationLiveButtonText();
                }

                if (configs.getDvrExceededStreamFailureMessage() != null && configs.getDvrExceededStreamFailureMessage().trim().length() > 0) {
                    dvrExceededMessage = configs.getDvrExceededStreamFailureMessage();
                }

                if (configs.getDvrExceededStreamButtonText() != null && configs.getDvrExceededStreamButtonText().trim().length() > 0) {
                    dvrExceededButtonText = configs.getDvrExceededStreamButtonText();
                }

                if (configs.getForwardRestrictionMessage() != null && configs.getForwardRestrictionMessage().trim().length() > 0) {
                    AppConfig.forwardRestrictionMessage = configs.getForwardRestrictionMessage();
                }

                if (configs.getRewindRestrictionMessage() != null && configs.getRewindRestrictionMessage().trim().length() > 0) {
                    AppConfig.rewindRestrictionMessage = configs.getRewindRestrictionMessage();
                }

                if (configs.getSiteURL() != null && configs.getSiteURL().trim().length() > 0) {
                    // Only the site URL is trimmed before storing; the other strings keep their
                    // spaces.
                    AppConfig.siteUrl = configs.getSiteURL().trim();
                }

                if (configs.getSearchReplaceString() != null && configs.getSearchReplaceString().trim().length() > 0) {
                    searchReplaceString = configs.getSearchReplaceString();
                }

                if (configs.getSearchStaticMenus() != null && configs.getSearchStaticMenus().trim().length() > 0) {
                    configs.getSearchStaticMenus();
                }

                if (configs.getLiveProgressBarRefreshInSecs() != null && configs.getLiveProgressBarRefreshInSecs().trim().length() > 0) {
                    // Seconds to milliseconds in long arithmetic, e.g. "5" becomes 5000.
                    liveProgressRefreshMs = Long.parseLong(configs.getLiveProgressBarRefreshInSecs()) * 1000;
                }

                if (configs.getLiveNowDelayTimeInSecs() != null && configs.getLiveNowDelayTimeInSecs().trim().length() > 0) {
                    liveNowDelayMs = Long.parseLong(configs.getLiveNowDelayTimeInSecs()) * 1000;
                }

                if (configs.getLiveNowRandomNumberMaxInSecs() != null && configs.getLiveNowRandomNumberMaxInSecs().trim().length() > 0) {
                    // Stored in seconds; getRandomLiveNowDelay converts it on each call.
                    liveNowRandomMaxSecs = Integer.parseInt(configs.getLiveNowRandomNumberMaxInSecs());
                }

                if (configs.getBackupStreamDelaySecs() != null && configs.getBackupStreamDelaySecs().trim().length() > 0) {
                    // Kept in seconds, not converted.
                    backupStreamDelaySecs = Integer.parseInt(configs.getBackupStreamDelaySecs());
                }
                if (configs.getShofolioButtonsInfo() != null && !configs.getShofolioButtonsInfo().trim().isEmpty())
                    shofolioButtonsInfo = configs.getShofolioButtonsInfo();
                if (configs.getRecordElementCode() != null && !configs.getRecordElementCode().trim().isEmpty())
                    recordElementCode = configs.getRecordElementCode();
            }
        } catch (NullPointerException ignored) {
        }
    }
}
