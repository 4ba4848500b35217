package com.evberen.ottsdk.model.user;

import com.evberen.ottsdk.model.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration reply. Its "loginResponse" object is also what the SDK stores as the signed-in
 * user.
 */
public class ExpressoRegistrationResponse {

    @SerializedName("loginResponse")
    @Expose
    private User loginResponse;

    public User getLoginResponse() {
        return loginResponse;
    }
}
