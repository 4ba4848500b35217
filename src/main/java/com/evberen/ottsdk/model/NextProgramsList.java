/*
 * Wraps a list of entries parsed by Gson, each pairing an end time with a ContentPage.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NextProgramsList {

    @SerializedName("data")
    @Expose
    private List<NextProgramContentPage> data;

    public List<NextProgramContentPage> getData() {
        return data;
    }

    public static class NextProgramContentPage {

        /**
         * Boxed Long, so a missing endTime arrives as null; the units are not defined in this
         * class.
         */
        @SerializedName("endTime")
        @Expose
        private Long endTime;
        @SerializedName("pageContent")
        @Expose
        private ContentPage pageContent;

        public Long getEndTime() {
            return endTime;
        }

        public ContentPage getPageContent() {
            return pageContent;
        }
    }
}
