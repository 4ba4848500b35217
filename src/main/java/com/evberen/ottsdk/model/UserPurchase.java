package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the user's purchases allow, read from the stored system features.
 */
public class UserPurchase {

    @SerializedName("enableNdvr")
    @Expose
    private Boolean enableNdvr;

    public Boolean getEnableNdvr() {
        return enableNdvr;
    }
}
