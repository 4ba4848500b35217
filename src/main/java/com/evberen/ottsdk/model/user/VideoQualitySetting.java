/*
 * One video quality choice as Gson maps it: a code plus title, subtitle and message strings. It
 * uses the same four JSON keys as GuideDisplaySettings.GuideDisplayOptions but is a separate type,
 * so the two are not interchangeable.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoQualitySetting {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("displayTitle")
    @Expose
    private String displayTitle;
    @SerializedName("displaySubTitle")
    @Expose
    private String displaySubTitle;
    @SerializedName("displayMessage")
    @Expose
    private String displayMessage;

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getDisplaySubTitle() {
        return displaySubTitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }
}
