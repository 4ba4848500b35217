/*
 * Gson model for one submenu entry: the text to display and the target path it points to. Both are
 * null if their keys are absent.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubMenu {

    @SerializedName("displayText")
    @Expose
    private String displayText;
    @SerializedName("targetPath")
    @Expose
    private String targetPath;

    public String getDisplayText() {
        return displayText;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
