/*
 * Describes the content a package unlocks: a message plus a list of PackageContent groups, each
 * with its own message, a dataType string and a list of Card items. It is filled from JSON and can
 * be moved through a Parcel. AvailableContent writes its list with writeTypedList, which hands
 * each element to PackageContent.writeToParcel. It reads the list back with
 * PackageContent.CREATOR.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.Card;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class AvailableContent implements Parcelable {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("packageContent")
    @Expose
    private List<PackageContent> packageContent;

    /**
     * Kept public and empty so the JSON parser can create the object and fill its fields
     * afterward.
     */
    public AvailableContent() {
    }

    public String getMessage() {
        return message;
    }

    public List<PackageContent> getPackageContent() {
        return packageContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        // writeTypedList also records a null list, and createTypedArrayList in the Parcel
        // constructor returns null for it, so null survives the round trip.
        dest.writeTypedList(this.packageContent);
    }

    protected AvailableContent(Parcel in) {
        this.message = in.readString();
        this.packageContent = in.createTypedArrayList(PackageContent.CREATOR);
    }

    public static final Parcelable.Creator<AvailableContent> CREATOR = new Parcelable.Creator<AvailableContent>() {
        @Override
        public AvailableContent createFromParcel(Parcel source) {
            return new AvailableContent(source);
        }

        @Override
        public AvailableContent[] newArray(int size) {
            return new AvailableContent[size];
        }
    };

    public static class PackageContent implements Parcelable {

        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("dataType")
        @Expose
        private String dataType;
        @SerializedName("data")
        @Expose
        private List<Card> data;

        public PackageContent() {
        }

        public List<Card> getData() {
            return data;
        }

        public String getDataType() {
            return dataType;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.message);
            dest.writeString(this.dataType);
            // writeList writes each Card with writeValue, so Card must be a type Parcel can write.
            // A null list is recorded as a count of -1.
            dest.writeList(this.data);
        }

        protected PackageContent(Parcel in) {
            this.message = in.readString();
            this.dataType = in.readString();
            // The list is created before readList fills it. After unparceling, data is therefore
            // an empty list, not null, when the written list was null or empty.
            this.data = new ArrayList<>();
            in.readList(this.data, Card.class.getClassLoader());
        }

        public static final Parcelable.Creator<PackageContent> CREATOR = new Parcelable.Creator<PackageContent>() {
            @Override
            public PackageContent createFromParcel(Parcel source) {
                return new PackageContent(source);
            }

            @Override
            public PackageContent[] newArray(int size) {
                return new PackageContent[size];
            }
        };
    }
}
