/*
 * Maps the template response with Gson: the outer object exposes only its "data" key, which is
 * parsed into TemplateInfo, and the same data can also be attached as a raw JSONObject through
 * setTemplateResponseJson. TemplateInfo holds only String fields and getters, with no setters and
 * no logic, so every value stays exactly the string the server sent, or null when its key is
 * absent. Keys mix camelCase and snake_case, and some differ by a single letter or a final s. Each
 * field binds to its exact SerializedName, so renaming one silently stops it filling. Callers read
 * getData() first and then its getters, checking for null at both steps.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Gson fills only data; the raw JSONObject arrives only through setTemplateResponseJson, because
 * Gson leaves transient fields out by default.
 */
public class BottomTemplateInfo {

    /**
     * Null when the response has no "data" key or it is JSON null, so check getData() before
     * calling any TemplateInfo getter.
     */
    @SerializedName("data")
    @Expose
    private TemplateInfo data;
    /**
     * The raw "data" object of the response, kept beside the parsed TemplateInfo.
     */
    private transient JSONObject templateResponseJson;

    /**
     * Returns the same TemplateInfo instance on each call, not a copy.
     */
    public TemplateInfo getData() {
        return data;
    }

    /**
     * Stores the reference as given, so later changes to that JSONObject are seen here, and
     * passing null clears it. This setter is the only thing in the class that assigns the field.
     */
    public void setTemplateResponseJson(JSONObject templateResponseJson) {
        this.templateResponseJson = templateResponseJson;
    }

    /**
     * Texts, flags ("true"/"false") and targets of the bottom sheet of a content item.
     */
    public static class TemplateInfo {

        /**
         * This is the value under availableUntil; its show_availableUntil counterpart is a
         * separate field, so either can be null while the other is set.
         */
        @SerializedName("availableUntil")
        @Expose
        private String availableUntil;
        /**
         * This snake_case key sits beside the camelCase showAvailableSoon and the
         * show_available_soon_label and show_available_soon_record keys. Each is its own field,
         * and none is derived from another.
         */
        @SerializedName("available_soon")
        @Expose
        private String available_soon;
        /**
         * browseEpisodes and browse_episode are two distinct keys. A response that sends only one
         * leaves the other null, and no getter falls back from one to the other.
         */
        @SerializedName("browseEpisodes")
        @Expose
        private String browseEpisodes;
        @SerializedName("browse_episode")
        @Expose
        private String browse_episode;
        @SerializedName("cast")
        @Expose
        private String cast;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * disable_browse_episode and disable_browse_episodes differ only by the final s and bind
         * separately. The same holds for show_browse_episode/show_browse_episodes and for
         * target_browse_episode/target_browse_episodes further down.
         */
        @SerializedName("disable_browse_episode")
        @Expose
        private String disable_browse_episode;
        @SerializedName("disable_browse_episodes")
        @Expose
        private String disable_browse_episodes;
        /**
         * The disable_ fields are strings, not booleans, so a caller must compare text. For
         * example, "true".equals(getDisable_record()) yields false for null, while
         * getDisable_record().equals("true") throws NullPointerException when the key is absent.
         */
        @SerializedName("disable_delete_record")
        @Expose
        private String disable_delete_record;
        @SerializedName("disable_expiry")
        @Expose
        private String disable_expiry;
        /**
         * disable_record and disable_record_upgrade are independent keys; the value of one is
         * never copied into the other.
         */
        @SerializedName("disable_record")
        @Expose
        private String disable_record;
        @SerializedName("disable_record_upgrade")
        @Expose
        private String disable_record_upgrade;
        @SerializedName("disable_remove")
        @Expose
        private String disable_remove;
        @SerializedName("disable_resume")
        @Expose
        private String disable_resume;
        /**
         * Three start-over disables exist side by side (disable_startover, disable_startover_live
         * and disable_startover_past), and nothing here combines them.
         */
        @SerializedName("disable_startover")
        @Expose
        private String disable_startover;
        @SerializedName("disable_startover_live")
        @Expose
        private String disable_startover_live;
        @SerializedName("disable_startover_past")
        @Expose
        private String disable_startover_past;
        @SerializedName("disable_stop_record")
        @Expose
        private String disable_stop_record;
        @SerializedName("disable_subscribe")
        @Expose
        private String disable_subscribe;
        @SerializedName("disable_upgrade")
        @Expose
        private String disable_upgrade;
        @SerializedName("disable_watch_latest_episode")
        @Expose
        private String disable_watch_latest_episode;
        @SerializedName("disable_watchlive")
        @Expose
        private String disable_watchlive;
        @SerializedName("disable_watchnow")
        @Expose
        private String disable_watchnow;
        /**
         * Kept as a string, so any arithmetic needs parsing by the caller. Integer.parseInt, for
         * instance, throws NumberFormatException for null or non-numeric text.
         */
        @SerializedName("duration")
        @Expose
        private String duration;
        /**
         * expires, expires_day, expires_hours and expires_minutes are four separate strings. No
         * field is computed from the others, so they agree only if the server sends them
         * consistently.
         */
        @SerializedName("expires")
        @Expose
        private String expires;
        @SerializedName("expires_day")
        @Expose
        private String expires_day;
        @SerializedName("expires_hours")
        @Expose
        private String expires_hours;
        @SerializedName("expires_minutes")
        @Expose
        private String expires_minutes;
        /**
         * Pairs with the flag show_expiring_soon, which is a separate key.
         */
        @SerializedName("expiring_soon")
        @Expose
        private String expiring_soon;
        /**
         * The image value pairs with the showImage flag, and either can be null on its own.
         */
        @SerializedName("image")
        @Expose
        private String image;
        /**
         * The message_ fields hold texts; the related show_addonsubscribe,
         * show_popup_addonsubscribe and show_remove keys are separate fields.
         */
        @SerializedName("message_addonsubscribe")
        @Expose
        private String message_addonsubscribe;
        @SerializedName("message_remove")
        @Expose
        private String message_remove;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * not_available sits beside two flags, show_not_available and show_stream_not_available,
         * each bound separately.
         */
        @SerializedName("not_available")
        @Expose
        private String not_available;
        /**
         * The camelCase show fields run from here to showWatchnow, and the snake_case show_ fields
         * follow them. Some topics appear in both forms, e.g. showAvailableSoon and
         * show_available_soon_label.
         */
        @SerializedName("showAvailableSoon")
        @Expose
        private String showAvailableSoon;
        @SerializedName("showDescription")
        @Expose
        private String showDescription;
        @SerializedName("showDuration")
        @Expose
        private String showDuration;
        /**
         * showExpires and showExpiry are two different keys, and neither is read in place of the
         * other.
         */
        @SerializedName("showExpires")
        @Expose
        private String showExpires;
        @SerializedName("showExpiry")
        @Expose
        private String showExpiry;
        @SerializedName("showImage")
        @Expose
        private String showImage;
        @SerializedName("showRecord")
        @Expose
        private String showRecord;
        @SerializedName("showResume")
        @Expose
        private String showResume;
        @SerializedName("showStartover")
        @Expose
        private String showStartover;
        /**
         * showSubtitle through showSubtitle4 line up by name with subtitle through subtitle4
         * further down. Each flag is its own key, and nothing in code links a flag to its text.
         */
        @SerializedName("showSubtitle")
        @Expose
        private String showSubtitle;
        @SerializedName("showSubtitle1")
        @Expose
        private String showSubtitle1;
        @SerializedName("showSubtitle2")
        @Expose
        private String showSubtitle2;
        @SerializedName("showSubtitle3")
        @Expose
        private String showSubtitle3;
        @SerializedName("showSubtitle4")
        @Expose
        private String showSubtitle4;
        @SerializedName("showWatchlive")
        @Expose
        private String showWatchlive;
        @SerializedName("showWatchnow")
        @Expose
        private String showWatchnow;
        /**
         * Favourites use show_add_to_favourites and show_remove_from_favourites, while
         * show_favorite_upgrade uses the other spelling. The JSON must match each spelling
         * exactly, or the field stays null.
         */
        @SerializedName("show_add_to_favourites")
        @Expose
        private String show_add_to_favourites;
        @SerializedName("show_addonsubscribe")
        @Expose
        private String show_addonsubscribe;
        @SerializedName("show_availableUntil")
        @Expose
        private String show_availableUntil;
        @SerializedName("show_available_soon_label")
        @Expose
        private String show_available_soon_label;
        @SerializedName("show_available_soon_record")
        @Expose
        private String show_available_soon_record;
        @SerializedName("show_browse_episode")
        @Expose
        private String show_browse_episode;
        @SerializedName("show_browse_episodes")
        @Expose
        private String show_browse_episodes;
        @SerializedName("show_cast")
        @Expose
        private String show_cast;
        @SerializedName("show_delete_record")
        @Expose
        private String show_delete_record;
        @SerializedName("show_description_subscribe")
        @Expose
        private String show_description_subscribe;
        @SerializedName("show_description_upgrade")
        @Expose
        private String show_description_upgrade;
        /**
         * show_expires_day, show_expires_hours, show_expires_minutes and show_expires_today are
         * separate flags; show_expires_today has no matching value field here.
         */
        @SerializedName("show_expires_day")
        @Expose
        private String show_expires_day;
        @SerializedName("show_expires_hours")
        @Expose
        private String show_expires_hours;
        @SerializedName("show_expires_minutes")
        @Expose
        private String show_expires_minutes;
        @SerializedName("show_expires_today")
        @Expose
        private String show_expires_today;
        @SerializedName("show_expiring_soon")
        @Expose
        private String show_expiring_soon;
        @SerializedName("show_favorite_upgrade")
        @Expose
        private String show_favorite_upgrade;
        @SerializedName("show_form_cancel")
        @Expose
        private String show_form_cancel;
        @SerializedName("show_not_available")
        @Expose
        private String show_not_available;
        @SerializedName("show_popup_addonsubscribe")
        @Expose
        private String show_popup_addonsubscribe;
        @SerializedName("show_record_upgrade")
        @Expose
        private String show_record_upgrade;
        @SerializedName("show_remove")
        @Expose
        private String show_remove;
        @SerializedName("show_remove_from_favourites")
        @Expose
        private String show_remove_from_favourites;
        /**
         * Live and past start-over each have a show flag here, a disable flag above and a target
         * below, so one start-over case spans three keys that must be read together.
         */
        @SerializedName("show_startover_live")
        @Expose
        private String show_startover_live;
        @SerializedName("show_startover_past")
        @Expose
        private String show_startover_past;
        @SerializedName("show_stop_record")
        @Expose
        private String show_stop_record;
        @SerializedName("show_stream_not_available")
        @Expose
        private String show_stream_not_available;
        @SerializedName("show_subscribe")
        @Expose
        private String show_subscribe;
        @SerializedName("show_upgrade")
        @Expose
        private String show_upgrade;
        @SerializedName("show_watch_latest_episode")
        @Expose
        private String show_watch_latest_episode;
        /**
         * subtitle is followed by subtitle1 to subtitle4, with no subtitle0, and the five texts
         * are independent.
         */
        @SerializedName("subtitle")
        @Expose
        private String subtitle;
        @SerializedName("subtitle1")
        @Expose
        private String subtitle1;
        @SerializedName("subtitle2")
        @Expose
        private String subtitle2;
        @SerializedName("subtitle3")
        @Expose
        private String subtitle3;
        @SerializedName("subtitle4")
        @Expose
        private String subtitle4;
        /**
         * Targets are kept as plain strings, and nothing in this class parses or validates them.
         * The camelCase targetStartover, targetWatchlive and targetWatchnow come first, then the
         * snake_case target_ keys.
         */
        @SerializedName("targetStartover")
        @Expose
        private String targetStartover;
        @SerializedName("targetWatchlive")
        @Expose
        private String targetWatchlive;
        @SerializedName("targetWatchnow")
        @Expose
        private String targetWatchnow;
        @SerializedName("target_browse_episode")
        @Expose
        private String target_browse_episode;
        @SerializedName("target_browse_episodes")
        @Expose
        private String target_browse_episodes;
        @SerializedName("target_remove")
        @Expose
        private String target_remove;
        @SerializedName("target_resume")
        @Expose
        private String target_resume;
        @SerializedName("target_startover_live")
        @Expose
        private String target_startover_live;
        @SerializedName("target_startover_past")
        @Expose
        private String target_startover_past;
        @SerializedName("target_watch_latest_episode")
        @Expose
        private String target_watch_latest_episode;
        /**
         * A string even though it names a position, so a caller needing a number must parse it and
         * handle null.
         */
        @SerializedName("watchedPosition")
        @Expose
        private String watchedPosition;

        /**
         * Every getter below returns its field untouched: null when the key was missing or JSON
         * null, and never a default, trimmed or converted value.
         */
        public String getAvailableUntil() {
            return availableUntil;
        }

        public String getAvailable_soon() {
            return available_soon;
        }

        public String getBrowseEpisodes() {
            return browseEpisodes;
        }

        public String getBrowse_episode() {
            return browse_episode;
        }

        public String getCast() {
            return cast;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The disable getters return the raw string. A test such as
         * Boolean.parseBoolean(getDisable_watchnow()) gives true only for "true" in any letter
         * case, and false for null or any other text.
         */
        public String getDisable_browse_episode() {
            return disable_browse_episode;
        }

        public String getDisable_browse_episodes() {
            return disable_browse_episodes;
        }

        public String getDisable_delete_record() {
            return disable_delete_record;
        }

        public String getDisable_expiry() {
            return disable_expiry;
        }

        public String getDisable_record() {
            return disable_record;
        }

        public String getDisable_record_upgrade() {
            return disable_record_upgrade;
        }

        public String getDisable_remove() {
            return disable_remove;
        }

        public String getDisable_resume() {
            return disable_resume;
        }

        public String getDisable_startover() {
            return disable_startover;
        }

        public String getDisable_startover_live() {
            return disable_startover_live;
        }

        public String getDisable_startover_past() {
            return disable_startover_past;
        }

        public String getDisable_stop_record() {
            return disable_stop_record;
        }

        public String getDisable_subscribe() {
            return disable_subscribe;
        }

        public String getDisable_upgrade() {
            return disable_upgrade;
        }

        public String getDisable_watch_latest_episode() {
            return disable_watch_latest_episode;
        }

        public String getDisable_watchlive() {
            return disable_watchlive;
        }

        public String getDisable_watchnow() {
            return disable_watchnow;
        }

        public String getDuration() {
            return duration;
        }

        public String getExpires() {
            return expires;
        }

        public String getExpires_day() {
            return expires_day;
        }

        public String getExpires_hours() {
            return expires_hours;
        }

        public String getExpires_minutes() {
            return expires_minutes;
        }

        public String getExpiring_soon() {
            return expiring_soon;
        }

        public String getImage() {
            return image;
        }

        public String getMessage_addonsubscribe() {
            return message_addonsubscribe;
        }

        public String getMessage_remove() {
            return message_remove;
        }

        public String getName() {
            return name;
        }

        public String getNot_available() {
            return not_available;
        }

        /**
         * The show getters follow the same rule, so an absent key reads as null, and the caller
         * decides whether that means shown or hidden.
         */
        public String getShowAvailableSoon() {
            return showAvailableSoon;
        }

        public String getShowDescription() {
            return showDescription;
        }

        public String getShowDuration() {
            return showDuration;
        }

        public String getShowExpires() {
            return showExpires;
        }

        public String getShowExpiry() {
            return showExpiry;
        }

        public String getShowImage() {
            return showImage;
        }

        public String getShowRecord() {
            return showRecord;
        }

        public String getShowResume() {
            return showResume;
        }

        public String getShowStartover() {
            return showStartover;
        }

        public String getShowSubtitle() {
            return showSubtitle;
        }

        public String getShowSubtitle1() {
            return showSubtitle1;
        }

        public String getShowSubtitle2() {
            return showSubtitle2;
        }

        public String getShowSubtitle3() {
            return showSubtitle3;
        }

        public String getShowSubtitle4() {
            return showSubtitle4;
        }

        public String getShowWatchlive() {
            return showWatchlive;
        }

        public String getShowWatchnow() {
            return showWatchnow;
        }

        public String getShow_add_to_favourites() {
            return show_add_to_favourites;
        }

        public String getShow_addonsubscribe() {
            return show_addonsubscribe;
        }

        public String getShow_availableUntil() {
            return show_availableUntil;
        }

        public String getShow_available_soon_label() {
            return show_available_soon_label;
        }

        public String getShow_available_soon_record() {
            return show_available_soon_record;
        }

        public String getShow_browse_episode() {
            return show_browse_episode;
        }

        public String getShow_browse_episodes() {
            return show_browse_episodes;
        }

        public String getShow_cast() {
            return show_cast;
        }

        public String getShow_delete_record() {
            return show_delete_record;
        }

        public String getShow_description_subscribe() {
            return show_description_subscribe;
        }

        public String getShow_description_upgrade() {
            return show_description_upgrade;
        }

        public String getShow_expires_day() {
            return show_expires_day;
        }

        public String getShow_expires_hours() {
            return show_expires_hours;
        }

        public String getShow_expires_minutes() {
            return show_expires_minutes;
        }

        public String getShow_expires_today() {
            return show_expires_today;
        }

        public String getShow_expiring_soon() {
            return show_expiring_soon;
        }

        public String getShow_favorite_upgrade() {
            return show_favorite_upgrade;
        }

        public String getShow_form_cancel() {
            return show_form_cancel;
        }

        public String getShow_not_available() {
            return show_not_available;
        }

        public String getShow_popup_addonsubscribe() {
            return show_popup_addonsubscribe;
        }

        public String getShow_record_upgrade() {
            return show_record_upgrade;
        }

        public String getShow_remove() {
            return show_remove;
        }

        public String getShow_remove_from_favourites() {
            return show_remove_from_favourites;
        }

        public String getShow_startover_live() {
            return show_startover_live;
        }

        public String getShow_startover_past() {
            return show_startover_past;
        }

        public String getShow_stop_record() {
            return show_stop_record;
        }

        public String getShow_stream_not_available() {
            return show_stream_not_available;
        }

        public String getShow_subscribe() {
            return show_subscribe;
        }

        public String getShow_upgrade() {
            return show_upgrade;
        }

        public String getShow_watch_latest_episode() {
            return show_watch_latest_episode;
        }

        /**
         * getSubtitle returns the key subtitle and getSubtitle1 to getSubtitle4 return the
         * numbered ones; getShowSubtitle1 pairs with getSubtitle1 only by name.
         */
        public String getSubtitle() {
            return subtitle;
        }

        public String getSubtitle1() {
            return subtitle1;
        }

        public String getSubtitle2() {
            return subtitle2;
        }

        public String getSubtitle3() {
            return subtitle3;
        }

        public String getSubtitle4() {
            return subtitle4;
        }

        /**
         * Target getters hand back the stored string for the caller to resolve. Near-identical
         * names such as getTarget_browse_episode and getTarget_browse_episodes return different
         * fields.
         */
        public String getTargetStartover() {
            return targetStartover;
        }

        public String getTargetWatchlive() {
            return targetWatchlive;
        }

        public String getTargetWatchnow() {
            return targetWatchnow;
        }

        public String getTarget_browse_episode() {
            return target_browse_episode;
        }

        public String getTarget_browse_episodes() {
            return target_browse_episodes;
        }

        public String getTarget_remove() {
            return target_remove;
        }

        public String getTarget_resume() {
            return target_resume;
        }

        public String getTarget_startover_live() {
            return target_startover_live;
        }

        public String getTarget_startover_past() {
            return target_startover_past;
        }

        public String getTarget_watch_latest_episode() {
            return target_watch_latest_episode;
        }

        /**
         * Returns the position as text; for example, "120" must be parsed by the caller, and null
         * comes back when the key is absent.
         */
        public String getWatchedPosition() {
            return watchedPosition;
        }
    }
}
