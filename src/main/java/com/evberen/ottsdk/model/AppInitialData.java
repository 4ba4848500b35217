/*
 * Carries the device-type init settings that Gson reads from JSON: several base URLs, a location,
 * the product, the tenant code and a support flag. There are only getters, so the values that
 * parsing sets stay as they were sent. Any key the JSON lacks comes back null from its getter, and
 * no default is applied.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The init JSON block for this device type: base URLs of the API clients, tenant and product.
 */
public class AppInitialData {

    @SerializedName("api")
    @Expose
    private String api;
    @SerializedName("guideURL")
    @Expose
    private String guideURL;
    /**
     * This is boxed, so an absent key leaves null, and unboxing that straight into a boolean
     * throws NullPointerException.
     */
    @SerializedName("isSupported")
    @Expose
    private Boolean isSupported;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("otpURL")
    @Expose
    private String otpURL;
    @SerializedName("paymentGateWayUrl")
    @Expose
    private String paymentGateWayUrl;
    @SerializedName("product")
    @Expose
    private String product;
    @SerializedName("search")
    @Expose
    private String search;
    @SerializedName("tenantCode")
    @Expose
    private String tenantCode;

    public String getApi() {
        return api;
    }

    public String getGuideURL() {
        return guideURL;
    }

    public Boolean getIsSupported() {
        return isSupported;
    }

    public String getLocation() {
        return location;
    }

    public String getOtpURL() {
        return otpURL;
    }

    public String getPaymentGateWayUrl() {
        return paymentGateWayUrl;
    }

    public String getProduct() {
        return product;
    }

    public String getSearch() {
        return search;
    }

    public String getTenantCode() {
        return tenantCode;
    }
}
