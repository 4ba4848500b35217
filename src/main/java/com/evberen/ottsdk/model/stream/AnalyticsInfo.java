/*
 * Carries analytics values from a stream response: an Integer id and five strings, each null when
 * its key is missing. Gson's string adapter also accepts JSON numbers and booleans here, so a
 * value sent as 5 or true reads back as "5" or "true".
 */
package com.evberen.ottsdk.model.stream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnalyticsInfo {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("dataType")
    @Expose
    private String dataType;
    @SerializedName("dataKey")
    @Expose
    private String dataKey;
    @SerializedName("customData")
    @Expose
    private String customData;
    @SerializedName("packageType")
    @Expose
    private String packageType;

    public String getContentType() {
        return contentType;
    }

    public String getCustomData() {
        return customData;
    }

    public String getDataKey() {
        return dataKey;
    }

    public String getDataType() {
        return dataType;
    }

    public Integer getId() {
        return id;
    }

    public String getPackageType() {
        return packageType;
    }
}
