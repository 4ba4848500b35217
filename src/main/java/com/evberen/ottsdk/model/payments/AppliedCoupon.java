/*
 * Carries the result of applying a coupon, the discount amount and the amount left to pay, both
 * read from JSON and exposed read-only.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppliedCoupon {

    @SerializedName("discountAmount")
    @Expose
    private Double discountAmount;
    @SerializedName("payAmount")
    @Expose
    private Double payAmount;

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getPayAmount() {
        return payAmount;
    }
}
