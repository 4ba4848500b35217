/*
 * Holds one plan screen's data as Gson reads it: text fields, a default duration and package id,
 * and three lists for durations, features and the per-package PackageResponse entries. Gson fills
 * the private fields by reflection through the implicit no-arg constructor, and the class has no
 * setters, so an instance keeps its parsed values.
 */
package com.evberen.ottsdk.model.payments.packagefeature;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageGeneric {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("specialOfferDescription")
    @Expose
    private String specialOfferDescription;
    @SerializedName("defaultDuration")
    @Expose
    private String defaultDuration;
    /**
     * Integer rather than int, so a missing key reads as null; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("defaultPackageMasterId")
    @Expose
    private Integer defaultPackageMasterId;
    /**
     * Each list getter returns the field itself, not a copy: it is null when the key is absent and
     * empty for [], and a caller's changes to it show in later reads.
     */
    @SerializedName("durations")
    @Expose
    private List<Duration> durations;
    @SerializedName("features")
    @Expose
    private List<Feature> features;
    @SerializedName("packageResponse")
    @Expose
    private List<PackageResponse> packageResponse;

    public String getDefaultDuration() {
        return defaultDuration;
    }

    public Integer getDefaultPackageMasterId() {
        return defaultPackageMasterId;
    }

    public String getDescription() {
        return description;
    }

    public List<Duration> getDurations() {
        return durations;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public String getNote() {
        return note;
    }

    public List<PackageResponse> getPackageResponse() {
        return packageResponse;
    }

    public String getSpecialOfferDescription() {
        return specialOfferDescription;
    }

    public String getTitle() {
        return title;
    }

    public static class Duration {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("title")
        @Expose
        private String title;

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }
    }
}
