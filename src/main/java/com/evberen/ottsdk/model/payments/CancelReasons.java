/*
 * Holds the title, the subtitle and the list of reason strings offered for cancelling, all read
 * from JSON.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancelReasons {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subTitle")
    @Expose
    private String subTitle;
    /**
     * Null if the response lacks the key, rather than an empty list.
     */
    @SerializedName("cancellingReasons")
    @Expose
    private List<String> cancellingReasons;

    public List<String> getCancellingReasons() {
        return cancellingReasons;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }
}
