/*
 * Has no members of its own and only groups SearchStaticMenus, a Gson model pairing a code with
 * its displayName. As a static nested class, it needs no outer instance.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StaticContent {

    public static class SearchStaticMenus {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("displayName")
        @Expose
        private String displayName;

        public String getCode() {
            return code;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
