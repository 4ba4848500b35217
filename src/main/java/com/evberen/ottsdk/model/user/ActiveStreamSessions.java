/*
 * One active viewing session as the server lists it: a device name, its icon url and a poll key
 * under the same JSON key that StreamResponse.SessionInfo uses; absent keys give null.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveStreamSessions {

    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("deviceIconUrl")
    @Expose
    private String deviceIconUrl;
    @SerializedName("streamPollKey")
    @Expose
    private String streamPollKey;

    public String getDeviceIconUrl() {
        return deviceIconUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getStreamPollKey() {
        return streamPollKey;
    }
}
