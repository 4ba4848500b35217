/*
 * Holds the favourite and recording button state for a page, parsed by Gson and flattened into a
 * Parcel. The outer object writes its nested Record through writeParcelable, which stores the
 * class name and lets readParcelable locate Record.CREATOR; both levels must read in the order
 * they write. Only isFavourite and Record.isRecorded have setters, so those two flags can change
 * after parsing while the rest stay as received.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageButtons implements Parcelable {

    @SerializedName("isFavourite")
    @Expose
    private Boolean isFavourite;
    @SerializedName("record")
    @Expose
    private Record record;
    /**
     * Boxed Booleans throughout: null means the key was absent, which the getters pass straight
     * back to callers.
     */
    @SerializedName("showFavouriteButton")
    @Expose
    private Boolean showFavouriteButton;

    public PageButtons() {
    }

    public Boolean getIsFavourite() {
        return isFavourite;
    }

    public Record getRecord() {
        return record;
    }

    public Boolean getShowFavouriteButton() {
        return showFavouriteButton;
    }

    /**
     * Updates this object in place; any copy already written to a Parcel keeps the old value.
     */
    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.isFavourite);
        // A null record is written as a null marker and comes back as null from readParcelable.
        dest.writeParcelable(this.record, flags);
        dest.writeValue(this.showFavouriteButton);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PageButtons(Parcel in) {
        this.isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Uses Record's class loader so the class name written above can be resolved when reading.
        this.record = in.readParcelable(Record.class.getClassLoader());
        this.showFavouriteButton = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageButtons> CREATOR = new Parcelable.Creator<PageButtons>() {
        @Override
        public PageButtons createFromParcel(Parcel source) {
            return new PageButtons(source);
        }

        @Override
        public PageButtons[] newArray(int size) {
            return new PageButtons[size];
        }
    };

    /**
     * Recording flag plus its channelId string; parceled with the String first and the Boolean
     * second, matching its reader.
     */
    public static class Record implements Parcelable {

        @SerializedName("channelId")
        @Expose
        private String channelId;
        @SerializedName("isRecorded")
        @Expose
        private Boolean isRecorded;

        public Record() {
        }

        public String getChannelId() {
            return channelId;
        }

        public Boolean getIsRecorded() {
            return isRecorded;
        }

        public void setIsRecorded(Boolean isRecorded) {
            this.isRecorded = isRecorded;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.channelId);
            dest.writeValue(this.isRecorded);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Record(Parcel in) {
            this.channelId = in.readString();
            this.isRecorded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
            @Override
            public Record createFromParcel(Parcel source) {
                return new Record(source);
            }

            @Override
            public Record[] newArray(int size) {
                return new Record[size];
            }
        };
    }
}
