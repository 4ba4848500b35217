/*
 * Holds a country parsed by Gson: code, icon URL, isdCode and name. Only the code can be changed
 * after parsing, through setCode; the other fields keep the values Gson read, or null when a key
 * was absent.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("iconUrl")
    @Expose
    private String iconUrl;
    @SerializedName("isdCode")
    @Expose
    private String isdCode;
    @SerializedName("name")
    @Expose
    private String name;

    public Country() {
    }

    public String getCode() {
        return code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
