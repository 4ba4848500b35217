/*
 * Holds a stored card for display: the partialCreditCard string, card type, gateway, the numeric
 * paymentProfileInfoId and whether the card is updateable. Only partialCreditCard has a setter, so
 * it is the one field callers can replace after parsing. The others keep whatever the response
 * held, or null when a key is absent.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CCDetails {

    @SerializedName("partialCreditCard")
    @Expose
    private String partialCreditCard;
    @SerializedName("cardType")
    @Expose
    private String cardType;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("paymentProfileInfoId")
    @Expose
    private Long paymentProfileInfoId;
    @SerializedName("isUpdateable")
    @Expose
    private Boolean isUpdateable;

    public String getCardType() {
        return cardType;
    }

    public String getGateway() {
        return gateway;
    }

    public Boolean getIsUpdateable() {
        return isUpdateable;
    }

    public String getPartialCreditCard() {
        return partialCreditCard;
    }

    public Long getPaymentProfileInfoId() {
        return paymentProfileInfoId;
    }

    public void setPartialCreditCard(String partialCreditCard) {
        this.partialCreditCard = partialCreditCard;
    }
}
