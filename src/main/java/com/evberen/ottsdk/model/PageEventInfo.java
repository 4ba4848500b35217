/*
 * Describes an event on a page as an event code plus a target type, path and parameters, parsed by
 * Gson and carried through a Parcel. The nested TargetParams, holding buttonText and a termUrl
 * string, is written with writeParcelable, so it travels with its class name and is rebuilt
 * through TargetParams.CREATOR. No setters exist, so values only come from JSON or a Parcel.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageEventInfo implements Parcelable {

    @SerializedName("eventCode")
    @Expose
    private String eventCode;
    @SerializedName("targetParams")
    @Expose
    private TargetParams targetParams;
    @SerializedName("targetPath")
    @Expose
    private String targetPath;
    /**
     * targetType and targetPath are plain strings; nothing in this class checks that they match
     * each other.
     */
    @SerializedName("targetType")
    @Expose
    private String targetType;

    public PageEventInfo() {
    }

    public String getEventCode() {
        return eventCode;
    }

    public TargetParams getTargetParams() {
        return targetParams;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTargetType() {
        return targetType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventCode);
        // The nested params are written second, between eventCode and targetPath; the Parcel
        // constructor mirrors this exact position.
        dest.writeParcelable(this.targetParams, flags);
        dest.writeString(this.targetPath);
        dest.writeString(this.targetType);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PageEventInfo(Parcel in) {
        this.eventCode = in.readString();
        // readParcelable returns null when null was written, so a missing targetParams stays null
        // after the round trip.
        this.targetParams = in.readParcelable(TargetParams.class.getClassLoader());
        this.targetPath = in.readString();
        this.targetType = in.readString();
    }

    public static final Parcelable.Creator<PageEventInfo> CREATOR = new Parcelable.Creator<PageEventInfo>() {
        @Override
        public PageEventInfo createFromParcel(Parcel source) {
            return new PageEventInfo(source);
        }

        @Override
        public PageEventInfo[] newArray(int size) {
            return new PageEventInfo[size];
        }
    };

    /**
     * Holds buttonText and termUrl; like its parent it has no setters and writes buttonText before
     * termUrl.
     */
    public static class TargetParams implements Parcelable {

        @SerializedName("buttonText")
        @Expose
        private String buttonText;
        @SerializedName("termUrl")
        @Expose
        private String termUrl;

        public TargetParams() {
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getTermUrl() {
            return termUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.buttonText);
            dest.writeString(this.termUrl);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected TargetParams(Parcel in) {
            this.buttonText = in.readString();
            this.termUrl = in.readString();
        }

        /**
         * Found by Android through readParcelable after it reads the class name that
         * writeParcelable stored.
         */
        public static final Parcelable.Creator<TargetParams> CREATOR = new Parcelable.Creator<TargetParams>() {
            @Override
            public TargetParams createFromParcel(Parcel source) {
                return new TargetParams(source);
            }

            @Override
            public TargetParams[] newArray(int size) {
                return new TargetParams[size];
            }
        };
    }
}
