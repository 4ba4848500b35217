/*
 * Records one past purchase: the order id, package name, purchase time, gateway name and code,
 * status and message, currency, and the amount, tax and total amount. All values are read from
 * JSON and exposed only through getters.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionHistory {

    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    /**
     * A boxed Long that is null when the response leaves it out. No unit conversion is applied
     * here.
     */
    @SerializedName("purchaseTime")
    @Expose
    private Long purchaseTime;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("gatewayCode")
    @Expose
    private String gatewayCode;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("tax")
    @Expose
    private Double tax;
    /**
     * Taken from the response as is. The class does not add amount and tax, so any of the three
     * values can be null on its own.
     */
    @SerializedName("totalAmount")
    @Expose
    private Double totalAmount;

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public String getStatus() {
        return status;
    }

    public Double getTax() {
        return tax;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }
}
