/*
 * Holds one add-on package as read from a JSON response: display text, an image reference, a price
 * with its currency and duration code, a button label, and a restriction message and description.
 * The fields are filled only from the keys named in @SerializedName. The class has no setters, so
 * callers only read it through the getters.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOnPackages {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * A boxed Double, so it stays null when the response has no salePrice key. Unboxing it without
     * a null check throws NullPointerException.
     */
    @SerializedName("salePrice")
    @Expose
    private Double salePrice;
    @SerializedName("durationCode")
    @Expose
    private String durationCode;
    @SerializedName("buttonMessage")
    @Expose
    private String buttonMessage;
    @SerializedName("addOnRestrictedMsg")
    @Expose
    private String addOnRestrictedMsg;
    @SerializedName("addOnRestrictedDesc")
    @Expose
    private String addOnRestrictedDesc;

    public String getAddOnRestrictedDesc() {
        return addOnRestrictedDesc;
    }

    public String getAddOnRestrictedMsg() {
        return addOnRestrictedMsg;
    }

    public String getButtonMessage() {
        return buttonMessage;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getDurationCode() {
        return durationCode;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Double getSalePrice() {
        return salePrice;
    }
}
