/*
 * Holds payBillNum, amount, mobile and contactNum as read from a JSON response, exposed only
 * through getters.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayBillDetails {

    @SerializedName("payBillNum")
    @Expose
    private String payBillNum;
    /**
     * amount is a String, not a number, so the text from the response is kept as is. Callers must
     * parse it before any arithmetic.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("contactNum")
    @Expose
    private String contactNum;

    public String getAmount() {
        return amount;
    }

    public String getContactNum() {
        return contactNum;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPayBillNum() {
        return payBillNum;
    }
}
