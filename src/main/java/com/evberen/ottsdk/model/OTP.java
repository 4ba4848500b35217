/*
 * Holds the two message strings and reference id from an OTP response, parsed by Gson and
 * read-only afterwards.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OTP {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("otpCodeMessage")
    @Expose
    private String otpCodeMessage;
    /**
     * An Integer here, whereas ErrorDetails keeps its referenceId as a String.
     */
    @SerializedName("referenceId")
    @Expose
    private Integer referenceId;

    public String getMessage() {
        return message;
    }

    public String getOtpCodeMessage() {
        return otpCodeMessage;
    }

    public Integer getReferenceId() {
        return referenceId;
    }
}
