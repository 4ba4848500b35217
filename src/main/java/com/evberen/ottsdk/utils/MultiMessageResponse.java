/*
 * Gson fills the five string fields from keys of the same names. A key missing from the JSON
 * leaves its field null, and each getter returns the stored value unchanged.
 */
package com.evberen.ottsdk.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A server reply carrying several messages: two message lines, a title, a description and a type. */
public class MultiMessageResponse {

    @SerializedName("message1")
    @Expose
    private String message1;
    @SerializedName("message2")
    @Expose
    private String message2;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The type is kept as a free string, and no allowed values are checked here.
     */
    @SerializedName("type")
    @Expose
    private String type;

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
