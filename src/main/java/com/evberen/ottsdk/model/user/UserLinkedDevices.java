/*
 * Gson maps one linked-device entry, a box id and a numeric device id, from the reply.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLinkedDevices {

    @SerializedName("boxId")
    @Expose
    private String boxId;
    /**
     * Boxed Integer, so an absent deviceId stays null; unboxing it to int would throw.
     */
    @SerializedName("deviceId")
    @Expose
    private Integer deviceId;

    public String getBoxId() {
        return boxId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }
}
