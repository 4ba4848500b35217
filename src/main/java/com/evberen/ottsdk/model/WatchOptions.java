/*
 * Carries a title, a subtitle and a list of viewing options that Gson fills from JSON and that
 * Android passes between components as a Parcelable. A Parcel is a flat stream with no field
 * names, so each writeToParcel and its matching protected Parcel constructor must handle fields in
 * exactly the same order, both for the outer type and for AvailableOption. The outer list goes out
 * through writeList, which parcels each AvailableOption with its own writeToParcel. It comes back
 * through readList, which rebuilds each element via AvailableOption.CREATOR, found with the given
 * class loader.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WatchOptions implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    /**
     * Null when Gson builds the object without this key. After unparcelling it is always a new
     * ArrayList, because the Parcel constructor creates one before reading.
     */
    @SerializedName("availableOptions")
    @Expose
    private List<AvailableOption> availableOptions = null;

    /**
     * Reads title, then subtitle, then the list, mirroring writeToParcel. The ArrayList is made
     * first because readList fills an existing list rather than returning a new one.
     */
    protected WatchOptions(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        availableOptions = new ArrayList<AvailableOption>();
        // The class loader lets the Parcel load AvailableOption and find its CREATOR for each
        // element.
        in.readList(availableOptions, AvailableOption.class.getClassLoader());

    }

    /**
     * Android looks up this public static final field by the name CREATOR when unparcelling.
     * createFromParcel just delegates to the protected constructor.
     */
    public static final Creator<WatchOptions> CREATOR = new Creator<WatchOptions>() {
        @Override
        public WatchOptions createFromParcel(Parcel in) {
            return new WatchOptions(in);
        }

        @Override
        public WatchOptions[] newArray(int size) {
            // Returns an array of the requested size with every slot null. The Parcel framework
            // fills it afterwards.
            return new WatchOptions[size];
        }
    };

    public List<AvailableOption> getAvailableOptions() {
        return availableOptions;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAvailableOptions(List<AvailableOption> availableOptions) {
        this.availableOptions = availableOptions;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back. A new field must be
        // appended at the same position in both methods, or every later value shifts.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeList(availableOptions);

    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Static, unlike User's inner classes, so it can declare its own static CREATOR and be built
     * without an enclosing WatchOptions.
     */
    public static class AvailableOption implements Parcelable {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("subtitle")
        @Expose
        private String subtitle;
        @SerializedName("episodeInfo")
        @Expose
        private String episodeInfo;
        @SerializedName("networkPath")
        @Expose
        private String networkPath;
        @SerializedName("expiry")
        @Expose
        private String expiry;
        @SerializedName("targetPath")
        @Expose
        private String targetPath;
        @SerializedName("templateCode")
        @Expose
        private String templateCode;
        @SerializedName("error")
        @Expose
        private String error;
        @SerializedName("comingSoon")
        @Expose
        private Boolean comingSoon;
        @SerializedName("isLinear")
        @Expose
        private Boolean isLinear;

        protected AvailableOption(Parcel in) {
            name = in.readString();
            subtitle = in.readString();
            episodeInfo = in.readString();
            networkPath = in.readString();
            expiry = in.readString();
            targetPath = in.readString();
            templateCode = in.readString();
            error = in.readString();
            // Booleans go through readValue because Parcel has no nullable boolean read.
            // writeValue stores a type tag or a null marker, so a null Boolean comes back as null,
            // and the cast matches what was written.
            comingSoon = (Boolean) in.readValue(Boolean.class.getClassLoader());
            isLinear = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        public static final Creator<AvailableOption> CREATOR = new Creator<AvailableOption>() {
            @Override
            public AvailableOption createFromParcel(Parcel in) {
                return new AvailableOption(in);
            }

            @Override
            public AvailableOption[] newArray(int size) {
                return new AvailableOption[size];
            }
        };


        public Boolean getComingSoon() {
            return comingSoon;
        }

        public String getEpisodeInfo() {
            return episodeInfo;
        }

        public String getError() {
            return error;
        }

        public String getExpiry() {
            return expiry;
        }

        public Boolean getLinear() {
            return isLinear;
        }

        public String getName() {
            return name;
        }

        public String getNetworkPath() {
            return networkPath;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTargetPath() {
            return targetPath;
        }

        public String getTemplateCode() {
            return templateCode;
        }

        public void setComingSoon(Boolean comingSoon) {
            this.comingSoon = comingSoon;
        }

        public void setEpisodeInfo(String episodeInfo) {
            this.episodeInfo = episodeInfo;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public void setLinear(Boolean linear) {
            isLinear = linear;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNetworkPath(String networkPath) {
            this.networkPath = networkPath;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTargetPath(String targetPath) {
            this.targetPath = targetPath;
        }

        public void setTemplateCode(String templateCode) {
            this.templateCode = templateCode;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Eight strings, then the two Booleans through writeValue, in the same order the
            // Parcel constructor reads them.
            parcel.writeString(name);
            parcel.writeString(subtitle);
            parcel.writeString(episodeInfo);
            parcel.writeString(networkPath);
            parcel.writeString(expiry);
            parcel.writeString(targetPath);
            parcel.writeString(templateCode);
            parcel.writeString(error);
            parcel.writeValue(comingSoon);
            parcel.writeValue(isLinear);

        }

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
