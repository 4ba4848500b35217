/*
 * Single shared entry point for analytics. init records which back ends are enabled and fetches
 * their SDK instances; trackEvent then takes an event name with string attributes, pushes it to
 * CleverTap without the location and user-id keys, and for Firebase normalises the keys into a
 * Bundle. trackScreenEvent and trackScreenEventWithAttributes first call buildAttributes, which
 * gathers platform, user id, country, city, a time-of-day bucket, source and language from the
 * OttSdk session store, then adds content details from a Card, Banner, ContentPage or
 * HeaderItemWithControls. identifyUser and initAnonymousProfile log real or placeholder profiles
 * into CleverTap.
 */
package com.evberen.ott.constants;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AnalyticsManager {

    /**
     * Attribute keys written by buildAttributes; trackEvent compares incoming keys against the
     * country, city and user-id keys, ignoring case, to decide what CleverTap receives.
     */
    private String countryKey = "Country";
    private String cityKey = "City";
    private String userIdKey = "User_ID";
    private String timeStampKey = "TimeStamp";
    private String sourceKey = "Source";
    private String languageKey = "Language";
    private String partnersKey = "Partners";
    private String bannerIdKey = "Banner_ID";
    private String bannerNameKey = "Banner_name";
    private String platformKey = "Platform";
    private String contentTypeKey = "Content_Type";
    private String contentNameKey = "Content_Name";
    private String liveTvKey = "Live_TV";
    private String moviesKey = "Movies";
    private String catchupKey = "Catchup";
    private String tvShowKey = "TV_Show";
    private String videosKey = "Videos";
    private String sectionNameKey = "Section_name";
    private String freeContentKey = "Free_Content";
    private String paidContentKey = "Paid_Content";
    private String payTypeKey = "Pay_Type";
    /**
     * Placeholder for country and city when the session has no location info.
     */
    private String notAvailableText = "Not_Available";
    /**
     * Created by the first getInstance call and then returned to every later caller.
     */
    private static AnalyticsManager instance;
    private CleverTapAPI cleverTap;
    private FirebaseAnalytics firebase;
    private static final String logTag = "a";
    /**
     * All three flags start false, so until init runs trackEvent only logs.
     */
    private boolean analyticsEnabled = false;
    private boolean firebaseEnabled = false;
    private boolean cleverTapEnabled = false;

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Buckets the current hour in the device's default time zone into six labels with inclusive
     * upper bounds: hour 4 gives "Mid Night" and hour 5 "Early Morning", hour 13 gives
     * "Afternoon", and hours 21 to 23 fall through to "Night".
     */
    private String getTimeOfDay() {
        long timeStamp = System.currentTimeMillis();
        String checkTime = "";

        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(timeStamp);

        int hour = calender.get(Calendar.HOUR_OF_DAY);
        Logger2.debug(logTag, "#getTimeStamp#HOUR_OF_DAY" + hour);

        if (hour >= 0 && hour <= 4) {
            checkTime = "Mid Night";
        } else if (hour > 4 && hour <= 8) {
            checkTime = "Early Morning";
        } else if (hour > 8 && hour <= 12) {
            checkTime = "Morning";
        } else if (hour > 12 && hour <= 16) {
            checkTime = "Afternoon";
        } else if (hour > 16 && hour <= 20) {
            checkTime = "Evening";
        } else {
            checkTime = "Night";
        }

        return checkTime;
    }

    /**
     * The flags are stored first, and each SDK instance is fetched only for an enabled back end.
     * cleverTap can still be null if no default instance is available, and the log below records
     * which case occurred.
     */
    public void init(Context context, boolean firebaseAnalyticsEnabled, boolean analyticsEnabled, boolean cleverTabEnabled) {
        this.analyticsEnabled = analyticsEnabled;
        this.firebaseEnabled = firebaseAnalyticsEnabled;
        this.cleverTapEnabled = cleverTabEnabled;

        if (this.firebaseEnabled) {
            firebase = FirebaseAnalytics.getInstance(context);
        }

        if (this.cleverTapEnabled) {
            cleverTap = CleverTapAPI.getDefaultInstance(context);
        }
        if (cleverTap != null) {
            Logger2.info("TAG", "Analyitcs V2#onCreate#" + "if");
        } else {
            Logger2.info("TAG", "Analyitcs V2#onCreate#" + "else");
        }
    }

    /**
     * Fetches CleverTap from the application context if init left it null, then logs in a
     * placeholder profile with identity "-1", phone "-1" and an empty email. Any exception is
     * swallowed, so a failure is silent.
     */
    public void initAnonymousProfile(Context context) {
        try {
            if (this.cleverTapEnabled) {
                if (cleverTap == null) {
                    cleverTap = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                }

                if (cleverTap != null) {
                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                    profileUpdate.put("Name", "Anonymous");
                    profileUpdate.put("Identity", "-1");
                    profileUpdate.put("Email", "");
                    profileUpdate.put("Phone", "-1");

                    if (cleverTap != null) {
                        cleverTap.onUserLogin(profileUpdate);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Events with a null or empty name are ignored entirely; every other event is logged first.
     */
    public void trackEvent(String event, Map<String, String> attributes) {
        if (event != null && event.length() >= 1) {
            Logger2.info(logTag, event);
            Logger2.info(logTag, event + " attributes " + attributes);

            // This branch calls cleverTap without a null check, so when CleverTap is enabled, init
            // or initAnonymousProfile must have set the instance first.
            if (cleverTapEnabled) {
                HashMap<String, Object> cleverAttributes = new HashMap<String, Object>();
                if (attributes != null && attributes.size() > 0) {
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Country, city and user id are not sent to CleverTap
                        if (key.equalsIgnoreCase(countryKey) || key.equalsIgnoreCase(cityKey)
                                || key.equalsIgnoreCase(userIdKey)) {
                        } else {
                            cleverAttributes.put(key, value);
                        }

                    }
                }

                // When no attributes remain after filtering, for example when the map held only
                // Country and City, the event is pushed without properties.
                if (cleverAttributes != null && cleverAttributes.size() > 0) {
                    cleverTap.pushEvent(event, cleverAttributes);
                } else {
                    cleverTap.pushEvent(event);
                }
            }

            if (firebaseEnabled && firebase != null) {
                Bundle firebaseAttributes = new Bundle();
                if (attributes != null && attributes.size() > 0) {
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Keys containing a space are trimmed and their spaces become underscores:
                        // " Content Name" gives "Content_Name". A key made only of spaces trims to
                        // empty and is skipped below.
                        if (key.contains(" ")) {
                            key = key.trim();
                            key = key.replace(" ", "_");
                        }
                        if (key != null && key.trim().length() > 0) {
                            firebaseAttributes.putString(key, value);
                        }
                    }
                }
            }
        }
    }

    public void trackScreenEvent(ScreenType screenType, String screenName, Object data, Object displayName, String eventTitle, String source) {
        Map<String, String> attributes = buildAttributes(screenType, data, source);
        trackEvent(eventTitle, attributes);
    }

    public void trackScreenEventWithAttributes(ScreenType screenType, String screenName, Object data, Object displayName, String eventTitle, String source, Map<String, String> executeEventAttributes) {
        if(executeEventAttributes != null) {
            Map<String, String> attributes = buildAttributes(screenType, data, source);
            // putAll writes into the caller's map, so built values overwrite caller entries with
            // the same key and the caller sees the merged map afterwards.
            executeEventAttributes.putAll(attributes);
            Logger2.info(logTag, "Event name : " + eventTitle + " Attributes " + executeEventAttributes);
        }
        // With no caller map, the standard attributes are built here instead.
        trackEvent(eventTitle, executeEventAttributes == null ? buildAttributes(screenType, data, source) : executeEventAttributes);
    }

    /**
     * Returns a new map on each call: first the session fields, then fields specific to the data
     * object, then source and language.
     */
    private Map<String, String> buildAttributes(ScreenType screenType, Object data, String source) {
        Map<String, String> attributes = new HashMap<>();
        attributes.clear();
        String language = OttSdk.getInstance().getSessionStore().getLanguage();

        attributes.put(platformKey, "Android");
        Logger2.info(logTag, "#ATTRIBUTE_PLATFORM :  " + "Android");
        // If the user lookup fails the exception is swallowed and User_ID is left out; a null user
        // is recorded as Not_Available.
        try {
            User user = OttSdk.getInstance().getSessionStore().getUser();
            attributes.put(userIdKey, user != null ? "" + user.getUserId() : notAvailableName);
            Logger2.info(logTag, "#UserID :  " + (user != null ? "" + user.getUserId() : notAvailableName));
        } catch (Exception e) {
        }

        // Country and city come from the session's location info; when it is missing, both fall
        // back to Not_Available.
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore() != null &&
                OttSdk.getInstance().getSessionStore().getLocationInfo() != null) {
            Logger2.info(logTag, "#Country :  " + OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
            Logger2.info(logTag, "#CITY :  " + OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());

            attributes.put(countryKey, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountry());
            attributes.put(cityKey, OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());
        } else {
            attributes.put(countryKey, notAvailableText);
            attributes.put(cityKey, notAvailableText);
        }

        // Timestamp holds the time-of-day bucket, not a clock time.
        attributes.put(timeStampKey, getTimeOfDay());
        Logger2.info(logTag, "#ATTRIBUTE_TIMESTAMP :  " + getTimeOfDay());

        // Only four data types add fields; null or any other type adds nothing here.
        if (data != null) {
            if (data instanceof Card) {
                Card cardData = (Card) data;
                // Missing metadata, content type or title becomes Not_Available rather than null.
                String contentType = (cardData.getMetadata() != null && cardData.getMetadata().getContentType() != null) ? cardData.getMetadata().getContentType().getValue() : notAvailableName;
                String contentName = (cardData.getDisplay() != null && cardData.getDisplay().getTitle() != null) ? cardData.getDisplay().getTitle() : notAvailableName;

                attributes.put(contentTypeKey, contentType);
                attributes.put(contentNameKey, contentName);
                // Only on player and details screens is the title also stored under a per-category
                // key: content type "movie" with title "X" adds Movies=X. Types other than the
                // five listed add nothing.
                if (screenType != null && (screenType == ScreenType.PLAYER || screenType == ScreenType.DETAILS)) {
                    if(contentType.trim().length() > 1) {
                        if (contentType.equalsIgnoreCase("live")) {
                            attributes.put(liveTvKey, contentName);
                        } else if (contentType.equalsIgnoreCase("epg")) {
                            attributes.put(catchupKey, contentName);
                        } else if (contentType.equalsIgnoreCase("movie")) {
                            attributes.put(moviesKey, contentName);
                        } else if (contentType.equalsIgnoreCase("grouplist")) {
                            attributes.put(tvShowKey, contentName);
                        } else if (contentType.equalsIgnoreCase("video")) {
                            attributes.put(videosKey, contentName);
                        }
                    }
                }
                // Pay type "F", compared ignoring case, marks the title as free; any other pay
                // type, including a missing one, records it as paid.
                if (cardData.getMetadata() != null) {
                    attributes.put(partnersKey, cardData.getMetadata().getPartnerName() != null ? cardData.getMetadata().getPartnerName().getValue() : notAvailableName);
                    attributes.put(payTypeKey, cardData.getMetadata().getPayType() != null ? cardData.getMetadata().getPayType().getValue() : notAvailableName);

                    if (cardData.getMetadata().getPayType() != null && cardData.getMetadata().getPayType().getValue().equalsIgnoreCase("F")) {
                        attributes.put(freeContentKey, contentName);
                    } else {
                        attributes.put(paidContentKey, contentName);
                    }

                }
            } else if (data instanceof Banner) {
                // Exceptions here are swallowed, and the event is still tracked with whatever was
                // added.
                try {
                    Banner banner = (Banner) data;
                    attributes.put(bannerIdKey, String.valueOf(banner.getId()));
                    attributes.put(bannerNameKey, banner.getTitle());
                } catch (Exception e) {
                }
            } else if (data instanceof ContentPage) {
                // Collects the sections of panes whose type is "section", and takes the content
                // type from the page attributes.
                ContentPage contentPageData = (ContentPage) data;
                PageInfo pageInfo = contentPageData.getPageInfo();
                List<PageData> pageData = contentPageData.getPageData();
                int pageDataSize = pageData.size();
                String contentType = null;
                List<Section> sections = new ArrayList<Section>();
                for (int i = 0; i < pageDataSize; i++) {
                    if (pageData.get(i).getPaneType().equalsIgnoreCase("section")) {
                        sections.add(pageData.get(i).getSection());
                    }
                }

                // A true isLive flag overrides the declared content type with "live".
                if(pageInfo.getAttributes().getIsLive() != null && pageInfo.getAttributes().getIsLive()) {
                    contentType = "live";
                } else {
                    contentType = pageInfo.getAttributes().getContentType();
                }

                // Per-category fields need a content type and at least one pane; the name comes
                // from the first pane's content title.
                if (contentType != null && pageDataSize > 0) {
                    attributes.put(contentTypeKey, contentType);
                    String contentName = (pageData.get(0).getContent() != null && pageData.get(0).getContent().getTitle() != null) ? pageData.get(0).getContent().getTitle() : notAvailableName;
                    if (contentType.equalsIgnoreCase("live")) {
                        attributes.put(liveTvKey, contentName);
                    } else if (contentType.equalsIgnoreCase("epg")) {
                        attributes.put(catchupKey, contentName);
                    } else if (contentType.equalsIgnoreCase("movie")) {
                        attributes.put(moviesKey, contentName);
                    } else if (contentType.equalsIgnoreCase("grouplist")) {
                        attributes.put(tvShowKey, contentName);
                    } else if (contentType.equalsIgnoreCase("video")) {
                        attributes.put(videosKey, contentName);
                    }
                }

                int sectionsSize = sections.size();
                String sectionNames = "";
                // Section names are joined with commas and the trailing comma is dropped: "Cast"
                // and "More" give "Cast,More". The result is stored under the Recommendations key
                // only when it is not blank.
                for (int i = 0; i < sectionsSize; i++) {
                    sectionNames += sections.get(i).getSectionInfo().getName() + ",";
                }

                if (sectionNames.endsWith(",")) {
                    sectionNames = sectionNames.substring(0, sectionNames.length() - 1);
                }

                if (sectionNames != null && sectionNames.trim().length() > 0) {
                    attributes.put(recommendationsAttr, sectionNames);
                }
            } else if (data instanceof HeaderItemWithControls) {
                // A header item contributes only its title, as the section name.
                HeaderItemWithControls headerItem = (HeaderItemWithControls) data;
                attributes.put(sectionNameKey, headerItem.getTitle());
            }
        }

        // Source is added only when it is not blank.
        if (source != null && source.trim().length() > 0) {
            attributes.put(sourceKey, source);
        }

        // Language is omitted when the screen type is null and on search, sign-in, sign-up and
        // hamburger screens; a blank session language defaults to "ENG".
        if (screenType != null && screenType != ScreenType.SEARCH && screenType != ScreenType.SIGNIN && screenType != ScreenType.SIGNUP && screenType != ScreenType.HAMBURGER) {
            attributes.put(languageKey, (language != null && language.trim().length() > 0) ? language : "ENG");
        }
        return attributes;
    }


    /**
     * Logs the session user into CleverTap as a profile with name, id, email, phone and time-zone
     * display name. It sends nothing when there is no user, swallows exceptions, and fetches the
     * default instance here instead of using the cached field.
     */
    public void identifyUser(Context context) {
        try {
            User userObj = OttSdk.getInstance().getSessionStore().getUser();
            if (userObj != null) {
                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                Log.e("TAG", "userID: " + userObj.getUserId());
                profileUpdate.put("Name", userObj.getName());
                profileUpdate.put("Identity", userObj.getUserId());
                profileUpdate.put("Email", userObj.getEmail());
                profileUpdate.put("Phone", userObj.getPhoneNumber());
                profileUpdate.put("Tz", TimeZone.getDefault().getDisplayName());
                profileUpdate.put("MSG-email", false);
                profileUpdate.put("MSG-push", true);  // Enable push notifications
                profileUpdate.put("MSG-sms", false);   // Disable SMS notifications

                if (cleverTapEnabled) {
                    CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                    if (cleverTapDefaultInstance != null) {
                        cleverTapDefaultInstance.onUserLogin(profileUpdate);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Event and page names that callers pass as event titles; several share the same text, such as
     * guidePageEvent and guidePageName.
     */
    public static String goLiveEvent = "GoLive";
    public static String guidePageEvent = "Guide_Page";
    public static String startOverEvent = "StartOver";
    public static String onDemandPageEvent = "OnDemand_Page";
    public static String replayEvent = "Replay";
    public static String myRecordingsPageEvent = "My_Recordings_Page";
    public static String nextVideoEvent = "Next_Video";
    public static String tvSeriesPageEvent = "TVSeries_Page";
    public static String lastChannelEvent = "Last_Channel";
    public static String moviesPageEvent = "Movies_Page";
    public static String recommendationsEvent = "Recommendations";
    public static String settingsPageEvent = "Settings_Page";
    public static String subtitlesOnEvent = "Subtitles_On";
    public static String hamburgerPageEvent = "Hamburger_Page";
    public static String subtitlesOffEvent = "Subtitles_Off";
    public static String settingsScreenName = "Settings";
    public static String viewAllEvent = "View_All>";
    public static String guidePageName = "Guide_Page";
    public static String detailsViewAllEvent = "Details>View_All>";
    public static String onDemandPageName = "OnDemand_Page";
    public static String bannersEvent = "Banners";
    public static String tvSeriesPageName = "TvSeries_Page";
    public static String signInClicksEvent = "Sign_in_Clicks";
    public static String myRecordingsPageName = "My_Recordings_Page";
    public static String signUpClicksEvent = "Sign_up_Clicks";
    public static String settingsPageName = "Settings_Page";
    public static String signInSuccessEvent = "Sign_in_Success";
    public static String moviesPageName = "Movies_Page";
    public static String signUpSuccessEvent = "Sign_up_Success";
    public static String playerPageName = "Player_Page";
    public static String signInFailureEvent = "Sign_in_Failure";
    public static String recommendationsPageName = "Recommendations_Page";
    public static String signUpFailureEvent = "Sign_up_Failure";
    public static String detailsPageName = "Details_Page";
    public static String searchQueryEvent = "Search_Query";
    public static String networkPageName = "Network_Page";
    public static String searchResultsEvent = "Search_Results";
    public static String searchPageName = "Search_Page";
    public static String playerPageEvent = "Player_Page";
    public static String favouritesPageName = "Favourites_Page";
    public static String playerRecommendationsEvent = "Player_Recommendations";
    public static String signInName = "SignIn";
    public static String networkPageEvent = "Network_Page";
    public static String signUpName = "SignUp";
    public static String detailsPageEvent = "Details_Page";
    public static String tvGuideName = "Tvguide";
    public static String networkPageLegacyEvent = "_Network_Page";
    /**
     * Same text as notAvailableText; buildAttributes uses this one for the user id and card
     * fields.
     */
    public static String notAvailableName = "Not_Available";
    public static String favouriteCtaEvent = "Favourite_CTA";
    public static String packagesPageEvent = "Packages_Page";
    public static String orderSummaryEvent = "Order_Summary";
    public static String paymentEvent = "Payment";
    public static String sourceMenuEvent = "Source_Menu";
    public static String userTypeEvent = "User_Type";
    public static String reasonEvent = "Reason";
    public static String queryEvent = "Query";
    public static String suggestionsEvent = "Suggestions";
    public static String playerControlsEvent = "Player_Controls";
    public static String bitRateEvent = "Bit_Rate";
    public static String controlsEvent = "Controls";
    public static String episodeNameEvent = "Episode_Name";
    public static String packageNameEvent = "Package_Name";
    public static String packageTypeEvent = "Package_Type";
    public static String paymentValueEvent = "Payment_Value";
    public static String paymentTypeEvent = "Payment_Type";
    public static String paymentGatewayEvent = "Payment_Gateway";
    public static String packageDurationEvent = "Package_Duration";
    public static String paymentStatusEvent = "Payment_Status";
    public static String actionsEvent = "Actions";
    public static String menuNameEvent = "Menu_Name";

    /**
     * Key under which buildAttributes stores a ContentPage's joined section names.
     */
    public static String recommendationsAttr = "Recommendations";
    /**
     * Shared attribute values that callers can attach to events.
     */
    public static String successValue = "Success";
    public static String failureValue = "Failure";
    public static String addedValue = "Added";
    public static String removedValue = "Removed";

    /**
     * Player control events carry their value under this attribute key.
     */
    public static String valueKey = "Value";
    /**
     * Plan selection: the event for a chosen package, and the attribute with the requested
     * duration flow.
     */
    public static String EVENT_PACKAGE_SELECTED = "Package_Selected";
    public static String ATTRIBUTE_PACKAGE_FLOW = "Package_Flow";

}
