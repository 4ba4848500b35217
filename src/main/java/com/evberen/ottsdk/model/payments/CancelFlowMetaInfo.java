/*
 * Supplies the texts for a cancellation alert: its title, its message and two button labels. It
 * also holds a flag saying whether a web redirect is needed and the URL to use. All fields come
 * from JSON and are read-only.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelFlowMetaInfo {

    @SerializedName("alertTitle")
    @Expose
    private String alertTitle;
    @SerializedName("alertMessage")
    @Expose
    private String alertMessage;
    @SerializedName("cancelButtonTitle")
    @Expose
    private String cancelButtonTitle;
    @SerializedName("confirmButtonTitle")
    @Expose
    private String confirmButtonTitle;
    /**
     * A boxed Boolean that is null when the key is absent, so check it before unboxing it in a
     * condition.
     */
    @SerializedName("isWebRedirectRequired")
    @Expose
    private Boolean isWebRedirectRequired;
    @SerializedName("redirectionUrl")
    @Expose
    private String redirectionUrl;

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getCancelButtonTitle() {
        return cancelButtonTitle;
    }

    public String getConfirmButtonTitle() {
        return confirmButtonTitle;
    }

    public Boolean getIsWebRedirectRequired() {
        return isWebRedirectRequired;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }
}
