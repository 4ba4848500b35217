/*
 * Holds one guide tab as Gson parses it from JSON, each field read from the key in its
 * @SerializedName; values are read-only once parsed.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One day tab of the guide; start and end are epoch milliseconds.
 */
public class EPGTab {

    /**
     * Boxed, so a missing key gives null rather than zero; check before unboxing.
     */
    @SerializedName("endTime")
    @Expose
    private Long endTime;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("title")
    @Expose
    private String title;

    public Long getEndTime() {
        return endTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
