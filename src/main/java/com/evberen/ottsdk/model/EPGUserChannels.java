/*
 * Carries a guide response parsed by Gson: a list of channel entries, each an id with display
 * data, alongside the list of EPGTab day tabs.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGUserChannels {

    @SerializedName("data")
    @Expose
    private List<ChannelData> data;
    @SerializedName("tabs")
    @Expose
    private List<EPGTab> tabs;

    public List<ChannelData> getData() {
        return data;
    }

    public List<EPGTab> getTabs() {
        return tabs;
    }

    /**
     * Both fields stay null when the JSON omits them; the display object's shape is defined by
     * Card.PosterDisplay.
     */
    public static class ChannelData {

        @SerializedName("display")
        @Expose
        private Card.PosterDisplay display;
        @SerializedName("id")
        @Expose
        private Integer id;

        public Card.PosterDisplay getDisplay() {
            return display;
        }

        public Integer getId() {
            return id;
        }
    }
}
