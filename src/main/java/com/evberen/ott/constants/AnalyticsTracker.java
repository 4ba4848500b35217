/*
 * Forwards named UI events to Firebase Analytics and always writes them to the debug log. A single
 * shared instance is used. Its init call decides whether events reach Firebase: until init runs
 * with analytics enabled, events are only logged. Each event sent to Firebase carries the
 * session's country code when OttSdk can supply it. trackEventWithAttributes also copies string
 * attributes into the Firebase bundle, rewriting spaces in keys as underscores. The public
 * constants supply event names and attribute keys, built from screen and action parts joined by
 * '>'.
 */
package com.evberen.ott.constants;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Created lazily on the first getInstance call and held in a static field afterwards.
     */
    private static AnalyticsTracker instance = null;
    /**
     * The constants that begin with '>' are fragments rather than whole names; for example,
     * "Payment" + OTP_FAILED_EVENT gives "Payment>OTP Failed".
     */
    public static String HOME_CALL = "Home>Call", HOME_BANNER = "Home>Banner",DETAILS_TAB="DetailsTab", NAME = "Name", COUNTRY = "Country", TIME_STAMP = "Time Stamp", SEARCH = "Search", PLAYER_REGISTER = "Player>Register", PLAYER_SIGN_IN = "Player>Sign in", PLAYER_OTP = "Player>OTP", PLAYER_SHARE = "Player>Share", PLAYER_CAPTIONS = "Player>Captions", PAYMENT_REGISTER = "Payment>Register", LANGUAGES = "Languages", PAYMENT_SIGN_IN = "Payment>Sign in", PAYMENT_PAY = "Payment>Pay", PAYMENT_CARD_PAYMENT = "Payment>CardPayment", PAYMENT_OTP = "Payment>OTP", STATUS = "Status", GATEWAY = "Gateway", SEARCH_KEYWORDS = "Search Keywords", FORGOT_PASSWORD_SIGN_IN = "ForgotPassword>Sign in", SELECTED_LANGUAGE = "Selected Language", FILTERS_EVENT = "Filters", OTP_FAILED_EVENT = ">OTP Failed", OTP_SUCCESS_EVENT = ">OTP Success", OTP_VERIFY_EVENT = ">OTP Verify", SIGN_IN_EVENT = ">SignIn", RESEND_OTP_EVENT = ">Resend OTP", RESEND_OTP_FAILED_EVENT = ">Resend OTP Failed", GENERATE_OTP_FAILED_EVENT = ">Generate OTP Failed", PRIVACY_POLICY_EVENT = ">PrivacyPolicy";


    public static String SHOW_NAME = "Show Name", TAB = "Tab";
    public static String FILTER_TYPE = "Filter Type";
    public static String FILTERS = "Filters";
    public static String TAB_PREFIX = "Tab>";
    public static String HAMBURGER_PREFIX = "Hamburger>";

    public static String HAMBURGER_DISPLAY_LANGUAGE_PREFIX = "Hamburger>DisplayLanguage>";
    public static String SUCCESS_SUFFIX = ">Success";
    public static String FAILED_SUFFIX = ">Failed";
    public static String EVENT_SEPARATOR = ">";
    public static String HAMBURGER_REGISTER = "Hamburger>Register";
    public static String HAMBURGER_PAY = "Hamburger>Pay";
    public static String HAMBURGER_LANGUAGES = "Hamburger>Languages";
    public static String HAMBURGER_PACKAGES = "Packages";
    public static String HAMBURGER_SIGNIN = "Hamburger>Signin";
    public static String HAMBURGER_ABOUT_US = "Hamburger>Aboutus";
    public static String HAMBURGER_PRIVACY_POLICY = "Hamburger>PrivacyPolicy";
    public static String HAMBURGER_FAQ = "Hamburger>FAQ's";
    public static String HAMBURGER_SIGNOUT = "Hamburger>Signout";
    public static String HAMBURGER_HELP = "Hamburger>Help";
    public static String HAMBURGER_TERMS_CONDITIONS = "Hamburger>TermsConditions";
    public static String HAMBURGER_CONTACT_US = "Hamburger>ContactUs";
    public static String HAMBURGER_FAVORITES = "Hamburger>Favorites";

    public static String INTRO_SIGNIN = "Intro>Signin";
    public static String HOME_PAY = "Home>Pay";
    public static String BANNER_SIGNIN = "Banner>Signin";
    public static String BANNER_REGISTER = "Banner>Register";
    public static String BANNER_PAY = "Banner>Pay";
    public static String CONTENTPANE_SIGNIN = "Contentpane>Signin";
    public static String CONTENTPANE_REGISTER = "Contentpane>Register";
    public static String BANNER_ID = "Banner ID";
    public static String BANNER_NAME = "Banner Name";
    public static String PACKAGES_IDS = "Packages Ids";



    /**
     * Both flags stay false until init runs, and firebaseAnalytics stays null unless init gets
     * analyticsEnabled true.
     */
    private boolean analyticsEnabled = false;
    private boolean debugEnabled = false;
    private FirebaseAnalytics firebaseAnalytics = null;


    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * A later init with analyticsEnabled false keeps any earlier Firebase instance, but the flag
     * check in each track method then stops sending.
     */
    public void init(Context context, boolean analyticsEnabled, boolean crashlyticsEnabled, boolean debugEnabled) {
        this.analyticsEnabled = analyticsEnabled;
        this.debugEnabled = debugEnabled;
        if (this.analyticsEnabled) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public void trackEvent(String event) {
        // A null or empty name is dropped entirely, before even the debug log.
        if (event == null || event.length() < 1) return;
        try {
            HashMap<String, Object> attributesMap = new HashMap<String,Object>();
            attributesMap.put(TIME_STAMP, "" + System.currentTimeMillis());
            attributesMap.put(COUNTRY, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
        } catch (NullPointerException npe) {

        }
        // Debug logging happens whether or not analytics is enabled.
        Logger2.debug("AnalyticsV2", event);
        if (analyticsEnabled && firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            try {
                // Any null link in the session-store, location-info chain throws
                // NullPointerException, which is swallowed, so the event is still sent without a
                // Country value.
                bundle.putString(COUNTRY, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
            } catch (NullPointerException npe) {

            }
            firebaseAnalytics.logEvent(event, bundle);
        }
    }


    public void trackEventWithAttributes(String event, Map<String, String> attributesMap) {
        // A null or empty name is dropped, as in trackEvent.
        if (event == null || event.length() < 1) return;
        Logger2.debug("AnalyticsV2", event);
        Logger2.debug("AnalyticsV2", event + " attributes "+attributesMap);
        if (analyticsEnabled && firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // With a null or empty map, the bundle ends up holding only the country code.
            if (attributesMap != null && attributesMap.size() > 0) {
                for (HashMap.Entry<String,String> values : attributesMap.entrySet()) {
                    String key = values.getKey();
                    String value = values.getValue();
                    // Keys with spaces are trimmed and then have their spaces replaced: "Show
                    // Name" becomes "Show_Name", and "Banner ID " becomes "Banner_ID".
                    if(key.contains(" ")){
                        key = key.trim().replace(" ","_");
                    }
                    // Blank keys are skipped; for example, "   " trims to "" and is never put into
                    // the bundle.
                    if(key!=null && key.trim().length()>0) {
                        bundle.putString(key, value);
                    }
                }
            }
            try {
                // Written after the attributes, so it overwrites any attribute that was also keyed
                // "Country".
                bundle.putString(COUNTRY, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
            } catch (NullPointerException npe) {

            }
            // The event name goes to Firebase unchanged, so '>' and spaces are not rewritten the
            // way attribute keys are.
            firebaseAnalytics.logEvent(event, bundle);
        }
    }
}
