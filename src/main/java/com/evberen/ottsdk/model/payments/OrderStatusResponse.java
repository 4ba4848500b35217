/*
 * Reports an order's state: status and message strings, a reference id and a start time, all read
 * from JSON.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderStatusResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("referenceId")
    @Expose
    private String referenceId;
    /**
     * A boxed Long that is null when the response leaves it out.
     */
    @SerializedName("startTime")
    @Expose
    private Long startTime;

    public String getMessage() {
        return message;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }
}
