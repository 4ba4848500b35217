/*
 * Holds three feature values of a plan, concurrentScreens, hdAvailable and unlimitedDvrRecording,
 * each kept as the String the response sends. It is read from JSON and parcelled as those three
 * strings in a fixed order.
 */
package com.evberen.ottsdk.model.payments.packagefeature;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class Features implements Parcelable {

    @SerializedName("concurrentScreens")
    @Expose
    private String concurrentScreens;
    /**
     * hdAvailable and unlimitedDvrRecording are Strings, not Booleans, so callers compare text
     * rather than test a flag.
     */
    @SerializedName("hdAvailable")
    @Expose
    private String hdAvailable;
    @SerializedName("unlimitedDvrRecording")
    @Expose
    private String unlimitedDvrRecording;

    public Features() {
    }

    public String getConcurrentScreens() {
        return concurrentScreens;
    }

    public String getHdAvailable() {
        return hdAvailable;
    }

    public String getUnlimitedDvrRecording() {
        return unlimitedDvrRecording;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order concurrentScreens, hdAvailable, unlimitedDvrRecording must match the Parcel
        // constructor. Swapping two writes would silently swap the values, because all three are
        // strings.
        dest.writeString(this.concurrentScreens);
        dest.writeString(this.hdAvailable);
        dest.writeString(this.unlimitedDvrRecording);
    }

    protected Features(Parcel in) {
        this.concurrentScreens = in.readString();
        this.hdAvailable = in.readString();
        this.unlimitedDvrRecording = in.readString();
    }

    public static final Parcelable.Creator<Features> CREATOR = new Parcelable.Creator<Features>() {
        @Override
        public Features createFromParcel(Parcel source) {
            return new Features(source);
        }

        @Override
        public Features[] newArray(int size) {
            return new Features[size];
        }
    };
}
