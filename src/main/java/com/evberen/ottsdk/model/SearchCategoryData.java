/*
 * Gson model that pairs a list of Card entries with a sourceType string. Either one stays null
 * when its JSON key is missing.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchCategoryData {

    @SerializedName("data")
    @Expose
    private List<Card> data;
    @SerializedName("sourceType")
    @Expose
    private String sourceType;

    public List<Card> getData() {
        return data;
    }

    public String getSourceType() {
        return sourceType;
    }
}
