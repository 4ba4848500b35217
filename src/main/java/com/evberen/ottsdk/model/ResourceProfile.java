package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A URL prefix that resource paths ("code,path" or plain paths) are resolved against.
 */
public class ResourceProfile {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("isDefault")
    @Expose
    private Boolean isDefault;
    @SerializedName("urlPrefix")
    @Expose
    private String urlPrefix;

    public String getCode() {
        return code;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }
}
