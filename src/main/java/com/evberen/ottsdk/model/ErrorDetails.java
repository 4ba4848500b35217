/*
 * Holds the three optional strings of a server error's details object, read by Gson and written to
 * and read from a Parcel in a fixed order: description, errorTargetPath, referenceId.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The optional "details" object of a server error (see ResponseParser).
 */
public class ErrorDetails implements Parcelable {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("errorTargetPath")
    @Expose
    private String errorTargetPath;
    @SerializedName("referenceId")
    @Expose
    private String referenceId;

    /**
     * Empty constructor for Gson; fields stay null until parsed.
     */
    public ErrorDetails() {
    }

    public String getDescription() {
        return description;
    }

    public String getErrorTargetPath() {
        return errorTargetPath;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a field the server omitted is restored as null; the three
        // writes must stay in the same order as the reads below, or values land in the wrong
        // fields.
        dest.writeString(this.description);
        dest.writeString(this.errorTargetPath);
        dest.writeString(this.referenceId);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ErrorDetails(Parcel in) {
        this.description = in.readString();
        this.errorTargetPath = in.readString();
        this.referenceId = in.readString();
    }

    /**
     * Required by Android to rebuild instances; Error reads details through this class's loader,
     * which is how it finds this field.
     */
    public static final Parcelable.Creator<ErrorDetails> CREATOR = new Parcelable.Creator<ErrorDetails>() {
        @Override
        public ErrorDetails createFromParcel(Parcel source) {
            return new ErrorDetails(source);
        }

        @Override
        public ErrorDetails[] newArray(int size) {
            return new ErrorDetails[size];
        }
    };
}
