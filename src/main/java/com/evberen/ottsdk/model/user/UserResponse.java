package com.evberen.ottsdk.model.user;

import com.evberen.ottsdk.model.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User validation reply. Its "userDetails" object is also what the SDK stores as the signed-in
 * user.
 */
public class UserResponse {

    @SerializedName("userDetails")
    @Expose
    private User userDetails;

    public User getUserDetails() {
        return userDetails;
    }
}
