/*
 * Gson model for the reply to a sign-up with payment. It carries three message strings and a User
 * object that Gson parses from the key loginResponse. Any part absent from the JSON stays null.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUPWithPaymentResponse {

    /**
     * Gson fills this only from the key "freeTrailMessage", spelled exactly as shown.
     */
    @SerializedName("freeTrailMessage")
    @Expose
    private String freeTrailMessage;
    @SerializedName("loginResponse")
    @Expose
    private User loginResponse;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("subscriptionMessage")
    @Expose
    private String subscriptionMessage;

    public String getFreeTrailMessage() {
        return freeTrailMessage;
    }

    public User getLoginResponse() {
        return loginResponse;
    }

    public String getMessage() {
        return message;
    }

    public String getSubscriptionMessage() {
        return subscriptionMessage;
    }
}
