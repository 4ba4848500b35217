/*
 * Receives the server's settings object in one Gson pass and exposes each value through a plain
 * getter, with no setters or logic, so an instance keeps its parsed values. Keys match only by the
 * exact, case-sensitive name in each @SerializedName, and JSON keys with no matching field are
 * skipped. A String field is null when its key is missing, while the two int fields fall back to
 * 0.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server-driven app settings. Most values are kept as strings; callers parse numbers and flags
 * themselves. Several hold JSON text (videoQualitySettings, guideDisplaySettings,
 * cancelFlowMetaInfo, searchStaticMenus) that PreferenceStoreImpl parses on demand.
 */
public class Configs {

    /**
     * aboutUsPageUrl and the other url fields hold whatever text the server sends; nothing here
     * checks that it parses as a URL, so an empty or malformed value reaches the caller unchanged.
     */
    @SerializedName("aboutUsPageUrl")
    @Expose
    private String aboutUsPageUrl;
    @SerializedName("activeScreensTitleFromSettings")
    @Expose
    private String activeScreensTitleFromSettings;
    /**
     * A single string, not a JSON array; if the server sends an array under this key, Gson throws
     * JsonSyntaxException and the whole Configs fails to parse, so any list inside the text is
     * split by the caller.
     */
    @SerializedName("allowedCountriesList")
    @Expose
    private String allowedCountriesList;
    /**
     * Like the other support, show, is and verify flags, this is a String. If the JSON holds a
     * boolean, Gson's string adapter stores "true" or "false"; Boolean.parseBoolean then maps null
     * and any text other than true, in any letter case, to false.
     */
    @SerializedName("allowPaymentCoupons")
    @Expose
    private String allowPaymentCoupons;
    @SerializedName("amazonPaymentUnsubscribeMessage")
    @Expose
    private String amazonPaymentUnsubscribeMessage;
    @SerializedName("amazonPaymentUpgradeMessage")
    @Expose
    private String amazonPaymentUpgradeMessage;
    @SerializedName("androidBuyMessage")
    @Expose
    private String androidBuyMessage;
    @SerializedName("androidSignupRedirectionUrl")
    @Expose
    private String androidSignupRedirectionUrl;
    @SerializedName("androidUpgradeMessage")
    @Expose
    private String androidUpgradeMessage;
    /**
     * A count kept as text. A JSON number 5 is stored as "5", and Integer.parseInt turns it back
     * into 5, but null or "" makes parseInt throw NumberFormatException, so a missing key needs a
     * fallback.
     */
    @SerializedName("backupStreamDelaySecs")
    @Expose
    private String backupStreamDelaySecs;
    @SerializedName("basicPlanButtonText")
    @Expose
    private String basicPlanButtonText;
    @SerializedName("basicPlanMessageDescription")
    @Expose
    private String basicPlanMessageDescription;
    @SerializedName("basicPlanMessageText")
    @Expose
    private String basicPlanMessageText;
    @SerializedName("buttonRecord")
    @Expose
    private String buttonRecord;
    @SerializedName("buttonStopRecord")
    @Expose
    private String buttonStopRecord;
    /**
     * Gson's string adapter accepts only a JSON string, number or boolean here; if the server
     * sends a nested object or array under this key, parsing the whole Configs fails with
     * JsonSyntaxException, so the JSON must arrive escaped inside a string.
     */
    @SerializedName("cancelFlowMetaInfo")
    @Expose
    private String cancelFlowMetaInfo;
    @SerializedName("cancelSubscriptionInfo")
    @Expose
    private String cancelSubscriptionInfo;
    @SerializedName("contactUsPageUrl")
    @Expose
    private String contactUsPageUrl;
    /**
     * The only key in upper case; matching is exact, so a lower-case or camel-case variant from
     * the server leaves this field null.
     */
    @SerializedName("DEMO_GATEWAY_ERROR_MESSAGE")
    @Expose
    private String DEMO_GATEWAY_ERROR_MESSAGE;
    @SerializedName("dvrExceededStreamButtonText")
    @Expose
    private String dvrExceededStreamButtonText;
    @SerializedName("dvrExceededStreamFailureMessage")
    @Expose
    private String dvrExceededStreamFailureMessage;
    @SerializedName("enableBitrateFeature")
    @Expose
    private String enableBitrateFeature;
    @SerializedName("enableOtpResendBtnIn")
    @Expose
    private String enableOtpResendBtnIn;
    @SerializedName("encryptAuthApi")
    @Expose
    private String encryptAuthApi;
    @SerializedName("encryptStreamApi")
    @Expose
    private String encryptStreamApi;
    @SerializedName("faqPageUrl")
    @Expose
    private String faqPageUrl;
    @SerializedName("forgotPasswordViaWebportal")
    @Expose
    private String forgotPasswordViaWebportal;
    @SerializedName("forwardRestrictionMessage")
    @Expose
    private String forwardRestrictionMessage;
    @SerializedName("freeTrialFeatureMessage")
    @Expose
    private String freeTrialFeatureMessage;
    /**
     * Holds JSON as text, so the rule for cancelFlowMetaInfo holds here too: an unescaped object
     * under this key breaks parsing of the whole class.
     */
    @SerializedName("guideDisplaySettings")
    @Expose
    private String guideDisplaySettings;
    /**
     * Also JSON carried as text, though the class comment does not list it; it must come as a JSON
     * string, not an object.
     */
    @SerializedName("helpJsonString")
    @Expose
    private String helpJsonString;
    @SerializedName("helpPageUrl")
    @Expose
    private String helpPageUrl;
    @SerializedName("hmnImagePath")
    @Expose
    private String hmnImagePath;
    /**
     * A duration held as text with no unit in its key; Integer.parseInt and Long.parseLong both
     * throw on null or empty text, so the caller needs a default.
     */
    @SerializedName("idleDurationLive")
    @Expose
    private String idleDurationLive;
    @SerializedName("idleDurationLiveButtonText")
    @Expose
    private String idleDurationLiveButtonText;
    @SerializedName("idleDurationLiveExceededMessage")
    @Expose
    private String idleDurationLiveExceededMessage;
    @SerializedName("imageUrlForPaymentInstructions")
    @Expose
    private String imageUrlForPaymentInstructions;
    @SerializedName("instructionsForPayment")
    @Expose
    private String instructionsForPayment;
    @SerializedName("isFacebookLoginSupported")
    @Expose
    private String isFacebookLoginSupported;
    /**
     * isOTPAutoDetect and isOTPSupported are separate flags; nothing here ties one to the other,
     * so each is read as sent.
     */
    @SerializedName("isOTPAutoDetect")
    @Expose
    private String isOTPAutoDetect;
    @SerializedName("isOTPSupported")
    @Expose
    private String isOTPSupported;
    @SerializedName("landingPageImageMobileUrl")
    @Expose
    private String landingPageImageMobileUrl;
    @SerializedName("liveChannelScrollInfo")
    @Expose
    private String liveChannelScrollInfo;
    /**
     * Kept as text like the other numeric settings. A JSON number 30 is stored as "30", but 30.0
     * is stored as "30.0", which Integer.parseInt rejects while Double.parseDouble accepts.
     */
    @SerializedName("liveNowDelayTimeInSecs")
    @Expose
    private String liveNowDelayTimeInSecs;
    @SerializedName("liveNowRandomNumberMaxInSecs")
    @Expose
    private String liveNowRandomNumberMaxInSecs;
    /**
     * A refresh period kept as text; a parsed value of 0 or below is not rejected here, so a zero
     * period has to be guarded by whoever schedules with it.
     */
    @SerializedName("liveProgressBarRefreshInSecs")
    @Expose
    private String liveProgressBarRefreshInSecs;
    /**
     * The polling interval is text and the url beside it is text; both are null if the server
     * leaves them out, and neither is checked here.
     */
    @SerializedName("localNowPollingInterval")
    @Expose
    private String localNowPollingInterval;
    @SerializedName("localNowPollingUrl")
    @Expose
    private String localNowPollingUrl;
    @SerializedName("maxDvrDisplayText")
    @Expose
    private String maxDvrDisplayText;
    /**
     * The key is all lower case, unlike maxDvrDisplayText beside it, and the getter follows it as
     * getMaxdvrtime.
     */
    @SerializedName("maxdvrtime")
    @Expose
    private String maxdvrtime;
    /**
     * A length kept as text; it has to be parsed and checked for null before any length is
     * compared against it.
     */
    @SerializedName("maxOTPLength")
    @Expose
    private String maxOTPLength;
    @SerializedName("nextVideoDisplayType")
    @Expose
    private String nextVideoDisplayType;
    @SerializedName("noPlanButtonText")
    @Expose
    private String noPlanButtonText;
    @SerializedName("noPlanMessageDescription")
    @Expose
    private String noPlanMessageDescription;
    @SerializedName("noPlanMessageText")
    @Expose
    private String noPlanMessageText;
    @SerializedName("otpSource")
    @Expose
    private String otpSource;
    /**
     * The key is spelled with Trail, and the JSON must use that exact spelling to fill this field.
     */
    @SerializedName("packageFreeTrailDescription")
    @Expose
    private String packageFreeTrailDescription;
    @SerializedName("packageOtpMandatory")
    @Expose
    private String packageOtpMandatory;
    /**
     * A row count stored as a string; "0" or a negative number parses without error, so bounds are
     * the caller's to check.
     */
    @SerializedName("pageRowCount")
    @Expose
    private String pageRowCount;
    @SerializedName("privacyPolicyPageUrl")
    @Expose
    private String privacyPolicyPageUrl;
    @SerializedName("recordElementCode")
    @Expose
    private String recordElementCode;
    @SerializedName("recordStatusRecorded")
    @Expose
    private String recordStatusRecorded;
    @SerializedName("recordStatusRecording")
    @Expose
    private String recordStatusRecording;
    @SerializedName("recordStatusScheduled")
    @Expose
    private String recordStatusScheduled;
    /**
     * A count kept as text, like maxOTPLength; the caller parses it and decides what a null value
     * means.
     */
    @SerializedName("resendOtpLimit")
    @Expose
    private String resendOtpLimit;
    @SerializedName("rewindRestrictionMessage")
    @Expose
    private String rewindRestrictionMessage;
    @SerializedName("rokuPaymentUnsubscribeMessage")
    @Expose
    private String rokuPaymentUnsubscribeMessage;
    @SerializedName("rokuPaymentUpgradeMessage")
    @Expose
    private String rokuPaymentUpgradeMessage;
    @SerializedName("salesTaxText")
    @Expose
    private String salesTaxText;
    @SerializedName("savedCardsImagePath")
    @Expose
    private String savedCardsImagePath;
    /**
     * Held as plain text. If it is used with String.replaceAll, regex metacharacters in it take
     * effect, while String.replace treats it literally.
     */
    @SerializedName("searchReplaceString")
    @Expose
    private String searchReplaceString;
    @SerializedName("searchStaticMenus")
    @Expose
    private String searchStaticMenus;
    @SerializedName("shofolioButtonsInfo")
    @Expose
    private String shofolioButtonsInfo;
    @SerializedName("showCancelPackage")
    @Expose
    private String showCancelPackage;
    @SerializedName("showSignup")
    @Expose
    private String showSignup;
    @SerializedName("showStreamBitRate")
    @Expose
    private String showStreamBitRate;
    @SerializedName("signinTitle")
    @Expose
    private String signinTitle;
    @SerializedName("signupTitle")
    @Expose
    private String signupTitle;
    @SerializedName("siteURL")
    @Expose
    private String siteURL;
    @SerializedName("startOverTextMessage")
    @Expose
    private String startOverTextMessage;
    @SerializedName("staticPagePaths")
    @Expose
    private String staticPagePaths;
    /**
     * The support flags are independent strings; each missing key yields null, which a check
     * written as "true".equals(value) treats as off without throwing.
     */
    @SerializedName("supportBannerAds")
    @Expose
    private String supportBannerAds;
    @SerializedName("supportChromecast")
    @Expose
    private String supportChromecast;
    @SerializedName("supportCleverTap")
    @Expose
    private String supportCleverTap;
    @SerializedName("supportGoogleLogin")
    @Expose
    private String supportGoogleLogin;
    @SerializedName("supportInterstitialAds")
    @Expose
    private String supportInterstitialAds;
    @SerializedName("supportLocalAds")
    @Expose
    private String supportLocalAds;
    @SerializedName("supportNativeAds")
    @Expose
    private String supportNativeAds;
    @SerializedName("supportVideoAds")
    @Expose
    private String supportVideoAds;
    @SerializedName("taxMessage")
    @Expose
    private String taxMessage;
    @SerializedName("termsConditionsPageUrl")
    @Expose
    private String termsConditionsPageUrl;
    @SerializedName("useNewGuideAndroid")
    @Expose
    private String useNewGuideAndroid;
    @SerializedName("uspPageImageMobileUrl")
    @Expose
    private String uspPageImageMobileUrl;
    /**
     * Pattern text from the server, compiled by the caller; Pattern.compile throws
     * PatternSyntaxException on a malformed value and NullPointerException on null, so both cases
     * need handling before any input is matched.
     */
    @SerializedName("validMobileRegex")
    @Expose
    private String validMobileRegex;
    /**
     * Three captcha flags, one per screen key; each is read separately, so setting one leaves the
     * others as sent.
     */
    @SerializedName("verifyCaptchaOnAddCard")
    @Expose
    private String verifyCaptchaOnAddCard;
    @SerializedName("verifyCaptchaOnSignUpPage")
    @Expose
    private String verifyCaptchaOnSignUpPage;
    @SerializedName("verifyCaptchaOnUpdateCard")
    @Expose
    private String verifyCaptchaOnUpdateCard;
    @SerializedName("videoQualitySettings")
    @Expose
    private String videoQualitySettings;
    /**
     * Message texts such as this one are returned as received; Gson decodes JSON escapes, so a \n
     * in the JSON arrives as a real line break.
     */
    @SerializedName("webPaymentCancelInfoMessage")
    @Expose
    private String webPaymentCancelInfoMessage;
    /**
     * One of the two primitive int fields. A quoted number such as "80" is accepted and parsed,
     * but non-numeric text or a fraction such as 80.5 makes Gson throw JsonSyntaxException, and
     * the whole object fails.
     */
    @SerializedName("nextVideoDisplayPercentage")
    @Expose
    private int nextVideoDisplayPercentage;
    /**
     * Held apart from nextVideoDisplayType and nextVideoDisplayPercentage; no logic here chooses
     * between them.
     */
    @SerializedName("nextVideoDisplaySeconds")
    @Expose
    private int nextVideoDisplaySeconds;

    /**
     * Each getter returns the stored field unchanged, with no trimming, parsing or default, so
     * null passes straight to the caller.
     */
    public String getAboutUsPageUrl() {
        return aboutUsPageUrl;
    }

    public String getActiveScreensTitleFromSettings() {
        return activeScreensTitleFromSettings;
    }

    public String getAllowPaymentCoupons() {
        return allowPaymentCoupons;
    }

    public String getAllowedCountriesList() {
        return allowedCountriesList;
    }

    public String getAmazonPaymentUnsubscribeMessage() {
        return amazonPaymentUnsubscribeMessage;
    }

    public String getAmazonPaymentUpgradeMessage() {
        return amazonPaymentUpgradeMessage;
    }

    public String getAndroidBuyMessage() {
        return androidBuyMessage;
    }

    public String getAndroidSignupRedirectionUrl() {
        return androidSignupRedirectionUrl;
    }

    public String getAndroidUpgradeMessage() {
        return androidUpgradeMessage;
    }

    public String getBackupStreamDelaySecs() {
        return backupStreamDelaySecs;
    }

    public String getBasicPlanButtonText() {
        return basicPlanButtonText;
    }

    public String getBasicPlanMessageDescription() {
        return basicPlanMessageDescription;
    }

    public String getBasicPlanMessageText() {
        return basicPlanMessageText;
    }

    public String getButtonRecord() {
        return buttonRecord;
    }

    public String getButtonStopRecord() {
        return buttonStopRecord;
    }

    public String getCancelFlowMetaInfo() {
        return cancelFlowMetaInfo;
    }

    public String getCancelSubscriptionInfo() {
        return cancelSubscriptionInfo;
    }

    public String getContactUsPageUrl() {
        return contactUsPageUrl;
    }

    /**
     * The getter keeps the field's upper-case spelling rather than camel case.
     */
    public String getDEMO_GATEWAY_ERROR_MESSAGE() {
        return DEMO_GATEWAY_ERROR_MESSAGE;
    }

    public String getDvrExceededStreamButtonText() {
        return dvrExceededStreamButtonText;
    }

    public String getDvrExceededStreamFailureMessage() {
        return dvrExceededStreamFailureMessage;
    }

    public String getEnableBitrateFeature() {
        return enableBitrateFeature;
    }

    public String getEnableOtpResendBtnIn() {
        return enableOtpResendBtnIn;
    }

    public String getEncryptAuthApi() {
        return encryptAuthApi;
    }

    public String getEncryptStreamApi() {
        return encryptStreamApi;
    }

    public String getFaqPageUrl() {
        return faqPageUrl;
    }

    public String getForgotPasswordViaWebportal() {
        return forgotPasswordViaWebportal;
    }

    public String getForwardRestrictionMessage() {
        return forwardRestrictionMessage;
    }

    public String getFreeTrialFeatureMessage() {
        return freeTrialFeatureMessage;
    }

    public String getGuideDisplaySettings() {
        return guideDisplaySettings;
    }

    public String getHelpJsonString() {
        return helpJsonString;
    }

    public String getHelpPageUrl() {
        return helpPageUrl;
    }

    public String getHmnImagePath() {
        return hmnImagePath;
    }

    public String getIdleDurationLive() {
        return idleDurationLive;
    }

    public String getIdleDurationLiveButtonText() {
        return idleDurationLiveButtonText;
    }

    public String getIdleDurationLiveExceededMessage() {
        return idleDurationLiveExceededMessage;
    }

    public String getImageUrlForPaymentInstructions() {
        return imageUrlForPaymentInstructions;
    }

    public String getInstructionsForPayment() {
        return instructionsForPayment;
    }

    public String getIsFacebookLoginSupported() {
        return isFacebookLoginSupported;
    }

    public String getIsOTPAutoDetect() {
        return isOTPAutoDetect;
    }

    public String getIsOTPSupported() {
        return isOTPSupported;
    }

    public String getLandingPageImageMobileUrl() {
        return landingPageImageMobileUrl;
    }

    public String getLiveChannelScrollInfo() {
        return liveChannelScrollInfo;
    }

    public String getLiveNowDelayTimeInSecs() {
        return liveNowDelayTimeInSecs;
    }

    public String getLiveNowRandomNumberMaxInSecs() {
        return liveNowRandomNumberMaxInSecs;
    }

    public String getLiveProgressBarRefreshInSecs() {
        return liveProgressBarRefreshInSecs;
    }

    public String getLocalNowPollingInterval() {
        return localNowPollingInterval;
    }

    public String getLocalNowPollingUrl() {
        return localNowPollingUrl;
    }

    public String getMaxDvrDisplayText() {
        return maxDvrDisplayText;
    }

    public String getMaxOTPLength() {
        return maxOTPLength;
    }

    public String getMaxdvrtime() {
        return maxdvrtime;
    }

    /**
     * Returns a primitive, so unlike the String getters it never yields null; 0 stands for both a
     * missing key and an explicit zero.
     */
    public int getNextVideoDisplayPercentage() {
        return nextVideoDisplayPercentage;
    }

    public int getNextVideoDisplaySeconds() {
        return nextVideoDisplaySeconds;
    }

    public String getNextVideoDisplayType() {
        return nextVideoDisplayType;
    }

    public String getNoPlanButtonText() {
        return noPlanButtonText;
    }

    public String getNoPlanMessageDescription() {
        return noPlanMessageDescription;
    }

    public String getNoPlanMessageText() {
        return noPlanMessageText;
    }

    public String getOtpSource() {
        return otpSource;
    }

    public String getPackageFreeTrailDescription() {
        return packageFreeTrailDescription;
    }

    public String getPackageOtpMandatory() {
        return packageOtpMandatory;
    }

    public String getPageRowCount() {
        return pageRowCount;
    }

    public String getPrivacyPolicyPageUrl() {
        return privacyPolicyPageUrl;
    }

    public String getRecordElementCode() {
        return recordElementCode;
    }

    public String getRecordStatusRecorded() {
        return recordStatusRecorded;
    }

    public String getRecordStatusRecording() {
        return recordStatusRecording;
    }

    public String getRecordStatusScheduled() {
        return recordStatusScheduled;
    }

    public String getResendOtpLimit() {
        return resendOtpLimit;
    }

    public String getRewindRestrictionMessage() {
        return rewindRestrictionMessage;
    }

    public String getRokuPaymentUnsubscribeMessage() {
        return rokuPaymentUnsubscribeMessage;
    }

    public String getRokuPaymentUpgradeMessage() {
        return rokuPaymentUpgradeMessage;
    }

    public String getSalesTaxText() {
        return salesTaxText;
    }

    public String getSavedCardsImagePath() {
        return savedCardsImagePath;
    }

    public String getSearchReplaceString() {
        return searchReplaceString;
    }

    public String getSearchStaticMenus() {
        return searchStaticMenus;
    }

    public String getShofolioButtonsInfo() {
        return shofolioButtonsInfo;
    }

    public String getShowCancelPackage() {
        return showCancelPackage;
    }

    public String getShowSignup() {
        return showSignup;
    }

    public String getShowStreamBitRate() {
        return showStreamBitRate;
    }

    public String getSigninTitle() {
        return signinTitle;
    }

    public String getSignupTitle() {
        return signupTitle;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public String getStartOverTextMessage() {
        return startOverTextMessage;
    }

    public String getStaticPagePaths() {
        return staticPagePaths;
    }

    public String getSupportBannerAds() {
        return supportBannerAds;
    }

    public String getSupportChromecast() {
        return supportChromecast;
    }

    public String getSupportCleverTap() {
        return supportCleverTap;
    }

    public String getSupportGoogleLogin() {
        return supportGoogleLogin;
    }

    public String getSupportInterstitialAds() {
        return supportInterstitialAds;
    }

    public String getSupportLocalAds() {
        return supportLocalAds;
    }

    public String getSupportNativeAds() {
        return supportNativeAds;
    }

    public String getSupportVideoAds() {
        return supportVideoAds;
    }

    public String getTaxMessage() {
        return taxMessage;
    }

    public String getTermsConditionsPageUrl() {
        return termsConditionsPageUrl;
    }

    public String getUseNewGuideAndroid() {
        return useNewGuideAndroid;
    }

    public String getUspPageImageMobileUrl() {
        return uspPageImageMobileUrl;
    }

    public String getValidMobileRegex() {
        return validMobileRegex;
    }

    /**
     * Each captcha getter returns its own flag text; null from any of them means the key was
     * absent, not that the flag was false.
     */
    public String getVerifyCaptchaOnAddCard() {
        return verifyCaptchaOnAddCard;
    }

    public String getVerifyCaptchaOnSignUpPage() {
        return verifyCaptchaOnSignUpPage;
    }

    public String getVerifyCaptchaOnUpdateCard() {
        return verifyCaptchaOnUpdateCard;
    }

    public String getVideoQualitySettings() {
        return videoQualitySettings;
    }

    public String getWebPaymentCancelInfoMessage() {
        return webPaymentCancelInfoMessage;
    }
}
