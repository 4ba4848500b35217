/*
 * Describes a page by code, type and path, plus an Attributes object, all parsed by Gson and
 * written to a Parcel. Nearly every attribute is kept as the raw JSON string, including times,
 * delays and fields named like flags, so callers parse them; only isLive is a Boolean. PageInfo
 * writes Attributes through writeParcelable, and both classes read fields back in exactly the
 * order they write them.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageInfo implements Parcelable {

    /**
     * Written first to the Parcel, before the three strings; null is kept as null.
     */
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("pageType")
    @Expose
    private String pageType;
    @SerializedName("path")
    @Expose
    private String path;

    public PageInfo() {
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public String getCode() {
        return code;
    }

    public String getPageType() {
        return pageType;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the class name with the attributes, which is why the reader resolves it through
        // the Attributes class loader.
        dest.writeParcelable(this.attributes, flags);
        dest.writeString(this.code);
        dest.writeString(this.pageType);
        dest.writeString(this.path);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PageInfo(Parcel in) {
        this.attributes = in.readParcelable(Attributes.class.getClassLoader());
        this.code = in.readString();
        this.pageType = in.readString();
        this.path = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild PageInfo objects, and newArray serves
     * typed arrays of them.
     */
    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    /**
     * Thirteen fields, all Strings except isLive; the Parcel code writes and reads them in
     * declaration order, so a new field must go into both lists at the same position.
     */
    public static class Attributes implements Parcelable {

        @SerializedName("contentType")
        @Expose
        private String contentType;
        /**
         * A string here, unlike the Long times of EPGTab; no conversion to a number happens in
         * this class.
         */
        @SerializedName("endTime")
        @Expose
        private String endTime;
        @SerializedName("epgViewAllinfo")
        @Expose
        private String epgViewAllinfo;
        @SerializedName("favouriteForm")
        @Expose
        private String favouriteForm;
        /**
         * The only Boolean attribute, so it is the only one written with writeValue; null stays
         * distinct from false.
         */
        @SerializedName("isLive")
        @Expose
        private Boolean isLive;
        /**
         * Recording fields are strings, unlike PageButtons.Record.isRecorded, which is a Boolean;
         * callers get text, not a truth value.
         */
        @SerializedName("isRecorded")
        @Expose
        private String isRecorded;
        @SerializedName("isRecordingAllowed")
        @Expose
        private String isRecordingAllowed;
        @SerializedName("isRecordingDisabled")
        @Expose
        private String isRecordingDisabled;
        @SerializedName("isTransactional")
        @Expose
        private String isTransactional;
        /**
         * Despite the name, a String; a caller needing the delay must parse it, and a null or
         * non-numeric value would fail that parse.
         */
        @SerializedName("programRefreshDelayInMillis")
        @Expose
        private String programRefreshDelayInMillis;
        @SerializedName("recordingForm")
        @Expose
        private String recordingForm;
        @SerializedName("startTime")
        @Expose
        private String startTime;
        @SerializedName("upgradeForm")
        @Expose
        private String upgradeForm;

        public Attributes() {
        }

        public String getContentType() {
            return contentType;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getEpgViewAllinfo() {
            return epgViewAllinfo;
        }

        public String getFavouriteForm() {
            return favouriteForm;
        }

        public Boolean getIsLive() {
            return isLive;
        }

        public String getIsRecorded() {
            return isRecorded;
        }

        public String getIsRecordingAllowed() {
            return isRecordingAllowed;
        }

        public String getIsRecordingDisabled() {
            return isRecordingDisabled;
        }

        public String getIsTransactional() {
            return isTransactional;
        }

        public String getProgramRefreshDelayInMillis() {
            return programRefreshDelayInMillis;
        }

        public String getRecordingForm() {
            return recordingForm;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getUpgradeForm() {
            return upgradeForm;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.contentType);
            dest.writeString(this.endTime);
            dest.writeString(this.epgViewAllinfo);
            dest.writeString(this.favouriteForm);
            // Fifth write; the reader's fifth step reads it with readValue and a Boolean cast, and
            // every other step uses writeString and readString.
            dest.writeValue(this.isLive);
            dest.writeString(this.isRecorded);
            dest.writeString(this.isRecordingAllowed);
            dest.writeString(this.isRecordingDisabled);
            dest.writeString(this.isTransactional);
            dest.writeString(this.programRefreshDelayInMillis);
            dest.writeString(this.recordingForm);
            dest.writeString(this.startTime);
            dest.writeString(this.upgradeForm);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Attributes(Parcel in) {
            this.contentType = in.readString();
            this.endTime = in.readString();
            this.epgViewAllinfo = in.readString();
            this.favouriteForm = in.readString();
            // The cast is needed because readValue returns Object; a null written above comes back
            // as null.
            this.isLive = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.isRecorded = in.readString();
            this.isRecordingAllowed = in.readString();
            this.isRecordingDisabled = in.readString();
            this.isTransactional = in.readString();
            this.programRefreshDelayInMillis = in.readString();
            this.recordingForm = in.readString();
            this.startTime = in.readString();
            this.upgradeForm = in.readString();
        }

        /**
         * Used by readParcelable in the PageInfo constructor once the stored class name resolves
         * to Attributes.
         */
        public static final Parcelable.Creator<Attributes> CREATOR = new Parcelable.Creator<Attributes>() {
            @Override
            public Attributes createFromParcel(Parcel source) {
                return new Attributes(source);
            }

            @Override
            public Attributes[] newArray(int size) {
                return new Attributes[size];
            }
        };
    }
}
