/*
 * Gson model for the state of a stream: an error code, access and fast-forward flags, a seek
 * position and a total duration, all in milliseconds where named. Every field is boxed, so a
 * missing key stays null. Each value crosses a Parcel through writeValue and readValue, keeping
 * null intact. StreamStatus.CREATOR rebuilds the object in the same field order.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamStatus implements Parcelable {

    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    /**
     * Exposed as getFFEnabled and filled from the JSON key "ffEnabled".
     */
    @SerializedName("ffEnabled")
    @Expose
    private Boolean ffEnabled;
    @SerializedName("hasAccess")
    @Expose
    private Boolean hasAccess;
    @SerializedName("seekPositionInMillis")
    @Expose
    private Long seekPositionInMillis;
    @SerializedName("totalDurationInMillis")
    @Expose
    private Long totalDurationInMillis;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument
     * constructor.
     */
    public StreamStatus() {
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Boolean getFFEnabled() {
        return ffEnabled;
    }

    public Boolean getHasAccess() {
        return hasAccess;
    }

    public Long getSeekPositionInMillis() {
        return seekPositionInMillis;
    }

    public Long getTotalDurationInMillis() {
        return totalDurationInMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All five fields use writeValue. A null errorCode or duration is written as a null tag
        // and read back as null, where writeInt or writeLong would throw on unboxing.
        dest.writeValue(this.errorCode);
        dest.writeValue(this.ffEnabled);
        dest.writeValue(this.hasAccess);
        dest.writeValue(this.seekPositionInMillis);
        dest.writeValue(this.totalDurationInMillis);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected StreamStatus(Parcel in) {
        // Each readValue returns an Object of the tagged type, so the casts hold as long as the
        // read order matches the write order. A swap would cast a Boolean to Integer and throw
        // ClassCastException.
        this.errorCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ffEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasAccess = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.seekPositionInMillis = (Long) in.readValue(Long.class.getClassLoader());
        this.totalDurationInMillis = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Looked up by its exact name when a StreamStatus is unparceled.
     */
    public static final Parcelable.Creator<StreamStatus> CREATOR = new Parcelable.Creator<StreamStatus>() {
        @Override
        public StreamStatus createFromParcel(Parcel source) {
            return new StreamStatus(source);
        }

        @Override
        public StreamStatus[] newArray(int size) {
            return new StreamStatus[size];
        }
    };
}
