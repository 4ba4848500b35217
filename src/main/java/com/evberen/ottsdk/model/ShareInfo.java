/*
 * Gson model for sharing details: a description string and the isSharingAllowed flag. It is also
 * Parcelable, so it can travel in a Parcel or Bundle. Both fields are written and read in the same
 * order, and ShareInfo.CREATOR rebuilds the object.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareInfo implements Parcelable {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("isSharingAllowed")
    @Expose
    private Boolean isSharingAllowed;

    /**
     * Written out because the Parcel constructor would otherwise remove the implicit no-argument
     * constructor.
     */
    public ShareInfo() {
    }

    public String getDescription() {
        return description;
    }

    public Boolean getIsSharingAllowed() {
        return isSharingAllowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        // writeValue tags the Boolean, so a missing flag stays null after unparceling instead of
        // turning into false.
        dest.writeValue(this.isSharingAllowed);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ShareInfo(Parcel in) {
        this.description = in.readString();
        this.isSharingAllowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android finds this field by its exact name when it reads a ShareInfo back.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
