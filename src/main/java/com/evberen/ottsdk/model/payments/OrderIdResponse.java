/*
 * Returned when an order is created. It holds the order id plus a nested TargetParams block with
 * the values the next payment step needs: redirect and ACS URLs, a PAReq string, a request id, a
 * term URL and three message strings. Every value is a String read from JSON, and neither class
 * has setters.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderIdResponse {

    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("targetParams")
    @Expose
    private TargetParams targetParams;

    public String getOrderId() {
        return orderId;
    }

    public TargetParams getTargetParams() {
        return targetParams;
    }

    /**
     * Static nested, so it can be created without an outer OrderIdResponse instance while the JSON
     * is parsed.
     */
    public static class TargetParams {

        @SerializedName("redirectionUrl")
        @Expose
        private String redirectionUrl;
        @SerializedName("acsUrl")
        @Expose
        private String acsUrl;
        /**
         * The field keeps the upper-case JSON key as its name, so its getter is getPAReq.
         */
        @SerializedName("PAReq")
        @Expose
        private String PAReq;
        @SerializedName("requestId")
        @Expose
        private String requestId;
        @SerializedName("termUrl")
        @Expose
        private String termUrl;
        @SerializedName("msg1")
        @Expose
        private String msg1;
        @SerializedName("msg2")
        @Expose
        private String msg2;
        @SerializedName("msg3")
        @Expose
        private String msg3;

        public String getAcsUrl() {
            return acsUrl;
        }

        public String getMsg1() {
            return msg1;
        }

        public String getMsg2() {
            return msg2;
        }

        public String getMsg3() {
            return msg3;
        }

        public String getPAReq() {
            return PAReq;
        }

        public String getRedirectionUrl() {
            return redirectionUrl;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getTermUrl() {
            return termUrl;
        }
    }
}
