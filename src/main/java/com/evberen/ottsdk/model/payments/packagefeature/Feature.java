/*
 * Describes one package feature by code, a dataType string and a description, all read from JSON.
 * Unlike Features, it is not Parcelable and cannot be written to a Parcel that way.
 */
package com.evberen.ottsdk.model.payments.packagefeature;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("dataType")
    @Expose
    private String dataType;
    @SerializedName("description")
    @Expose
    private String description;

    public String getCode() {
        return code;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }
}
