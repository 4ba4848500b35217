/*
 * Maps a guide programs response through Gson into a list of ProgramData, one per channelId, each
 * holding marketing banners and its Program list. A Program carries an id, EPGMetadata, a
 * template, a ProgramTarget path and a ProgramDisplay, whose ProgramMarkers group four marker
 * objects that each wrap a single value string. Program, ProgramDisplay, ProgramMarkers, StartTime
 * and EndTime have constructors taking every field, so code can assemble a program without JSON.
 * The other classes have private fields with no setters, so their values come only through
 * reflection such as Gson's.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Guide programs per channel. The nested classes are inner classes because the guide builds
 * placeholder programs through an instance (programsData.new Program(...)).
 */
public class EPGProgramsData {

    @SerializedName("data")
    @Expose
    private List<ProgramData> data;

    public List<ProgramData> getData() {
        return data;
    }

    public class ProgramData {

        @SerializedName("banners")
        @Expose
        private List<MarketingBanner> banners;
        @SerializedName("channelId")
        @Expose
        private Integer channelId;
        /**
         * getPrograms returns this list itself, so adding a placeholder Program through it changes
         * what every holder of this ProgramData sees.
         */
        @SerializedName("programs")
        @Expose
        private List<Program> programs;

        public List<MarketingBanner> getBanners() {
            return banners;
        }

        public Integer getChannelId() {
            return channelId;
        }

        public List<Program> getPrograms() {
            return programs;
        }
    }

    public class Program {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("metadata")
        @Expose
        private EPGMetadata metadata;
        @SerializedName("template")
        @Expose
        private String template;
        @SerializedName("target")
        @Expose
        private ProgramTarget target;
        @SerializedName("display")
        @Expose
        private ProgramDisplay display;

        /**
         * Assigns all five fields as given, with no null checks. A placeholder built with a null
         * target or display makes getTarget or getDisplay return null.
         */
        public Program(Integer id, EPGMetadata metadata, String template, ProgramTarget target, ProgramDisplay display) {
            this.id = id;
            this.metadata = metadata;
            this.template = template;
            this.target = target;
            this.display = display;
        }

        public Integer getId() {
            return id;
        }

        public EPGMetadata getMetadata() {
            return metadata;
        }

        public String getTemplate() {
            return template;
        }

        public ProgramTarget getTarget() {
            return target;
        }

        public ProgramDisplay getDisplay() {
            return display;
        }
    }

    public class ProgramDisplay {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("subtitle1")
        @Expose
        private String subtitle1;
        @SerializedName("subtitle2")
        @Expose
        private String subtitle2;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("markers")
        @Expose
        private ProgramMarkers markers;
        @SerializedName("parentIcon")
        @Expose
        private String parentIcon;

        /**
         * Sets all six fields. Only title and markers have getters; the other four are kept and
         * are still written out if Gson serializes the object.
         */
        public ProgramDisplay(String title, String subtitle1, String subtitle2, String imageUrl, ProgramMarkers markers, String parentIcon) {
            this.title = title;
            this.subtitle1 = subtitle1;
            this.subtitle2 = subtitle2;
            this.imageUrl = imageUrl;
            this.markers = markers;
            this.parentIcon = parentIcon;
        }

        public String getTitle() {
            return title;
        }

        public ProgramMarkers getMarkers() {
            return markers;
        }
    }

    /**
     * Each marker is its own object wrapping a value string, matching JSON shaped like startTime:
     * {value: ...}.
     */
    public class ProgramMarkers {

        @SerializedName("availableSoon")
        @Expose
        private AvailableSoon availableSoon;
        @SerializedName("startTime")
        @Expose
        private StartTime startTime;
        @SerializedName("endTime")
        @Expose
        private EndTime endTime;
        @SerializedName("special")
        @Expose
        private Special special;

        /**
         * Any marker may be passed as null, and its getter then returns null, so readers must
         * check each marker before calling getValue.
         */
        public ProgramMarkers(AvailableSoon availableSoon, StartTime startTime, EndTime endTime, Special special) {
            this.availableSoon = availableSoon;
            this.startTime = startTime;
            this.endTime = endTime;
            this.special = special;
        }

        public AvailableSoon getAvailableSoon() {
            return availableSoon;
        }

        public StartTime getStartTime() {
            return startTime;
        }

        public EndTime getEndTime() {
            return endTime;
        }

        public Special getSpecial() {
            return special;
        }
    }

    /**
     * AvailableSoon exposes no getter, so callers can test getAvailableSoon for null but cannot
     * read its value through this class.
     */
    public class AvailableSoon {

        @SerializedName("value")
        @Expose
        private String value;
    }

    public class StartTime {

        @SerializedName("value")
        @Expose
        private String value;

        /**
         * Wraps the given start time string as is; no format is parsed or checked.
         */
        public StartTime(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public class EndTime {

        @SerializedName("value")
        @Expose
        private String value;

        public EndTime(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Special has only the default constructor, so an instance built by hand has a null value
     * until Gson fills one.
     */
    public class Special {

        @SerializedName("value")
        @Expose
        private String value;

        public String getValue() {
            return value;
        }
    }

    public class EPGMetadata {

        /**
         * The flag arrives as a string, not a Boolean, so callers must compare the text
         * themselves.
         */
        @SerializedName("isChannelBanner")
        @Expose
        private String isChannelBanner;

        public String getIsChannelBanner() {
            return isChannelBanner;
        }
    }

    /**
     * A banner listed per channel next to its programs, with a string id and an image path.
     */
    public class MarketingBanner {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("imagePath")
        @Expose
        private String imagePath;

        public String getId() {
            return id;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    public class ProgramTarget {

        @SerializedName("path")
        @Expose
        private String path;

        public String getPath() {
            return path;
        }
    }
}
