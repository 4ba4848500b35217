package com.evberen.ottsdk.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Title and subtitle lines the server sends for the user to see. */
public class DisplayMessage {

    @SerializedName("displayMessage1")
    @Expose
    private String displayMessage1;
    @SerializedName("displayMessage2")
    @Expose
    private String displayMessage2;

    public String getDisplayMessage1() {
        return displayMessage1;
    }

    public String getDisplayMessage2() {
        return displayMessage2;
    }
}
