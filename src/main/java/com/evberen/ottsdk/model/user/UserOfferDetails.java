/*
 * Gson reads the "offerDetails" object of an offer reply, from which only the coupon code is
 * mapped.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserOfferDetails {

    @SerializedName("offerDetails")
    @Expose
    private OfferDetails offerDetails;

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    /**
     * Static nested type, so Gson can create it on its own; null when the reply has no
     * "offerDetails" object.
     */
    public static class OfferDetails {

        @SerializedName("couponCode")
        @Expose
        private String couponCode;

        public String getCouponCode() {
            return couponCode;
        }
    }
}
