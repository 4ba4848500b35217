package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A content language offered for selection. isSelected is the app's own selection state and
 * defaults to false when the server does not send it.
 */
public class ContentLanguage {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("isSelected")
    @Expose
    private boolean isSelected;

    public String getCode() {
        return code;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
