/*
 * Gson model holding a code string and a showTabs flag. It is also Parcelable: code goes through
 * writeString and showTabs through writeValue, and the constructor reads them back in that order.
 * Tabs.CREATOR rebuilds instances for Android.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tabs implements Parcelable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("showTabs")
    @Expose
    private Boolean showTabs;

    /**
     * Written out because the Parcel constructor would otherwise remove the implicit no-argument
     * constructor.
     */
    public Tabs() {
    }

    public String getCode() {
        return code;
    }

    public Boolean getShowTabs() {
        return showTabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeValue keeps a null showTabs as null, where writeInt of a converted value could not
        // hold that third state.
        dest.writeValue(this.showTabs);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Tabs(Parcel in) {
        this.code = in.readString();
        this.showTabs = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Tabs> CREATOR = new Parcelable.Creator<Tabs>() {
        @Override
        public Tabs createFromParcel(Parcel source) {
            return new Tabs(source);
        }

        @Override
        public Tabs[] newArray(int size) {
            return new Tabs[size];
        }
    };
}
