/*
 * Models a guide response parsed by Gson: tab entries plus one EPGData per channel, each pairing
 * the channel's display with its list of programs. Channels and programs reuse Card.PosterDisplay
 * for what is shown, and a program adds a Target and a template string. The nested classes are
 * static, unlike the inner classes of EPGProgramsData, so they need no enclosing EPG instance.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPG {

    @SerializedName("data")
    @Expose
    private List<EPGData> data;
    /**
     * tabs and data are separate lists, and nothing in this class ties a tab to a position in
     * data.
     */
    @SerializedName("tabs")
    @Expose
    private List<EPGTab> tabs;

    public List<EPGData> getData() {
        return data;
    }

    public List<EPGTab> getTabs() {
        return tabs;
    }

    public static class EPGChannel {

        @SerializedName("display")
        @Expose
        private Card.PosterDisplay display;

        public Card.PosterDisplay getDisplay() {
            return display;
        }
    }

    public static class EPGData {

        @SerializedName("channel")
        @Expose
        private EPGChannel channel;
        @SerializedName("programs")
        @Expose
        private List<EPGProgram> programs;

        public EPGChannel getChannel() {
            return channel;
        }

        public List<EPGProgram> getPrograms() {
            return programs;
        }
    }

    public static class EPGProgram {

        @SerializedName("display")
        @Expose
        private Card.PosterDisplay display;
        @SerializedName("target")
        @Expose
        private Target target;
        @SerializedName("template")
        @Expose
        private String template;

        public Card.PosterDisplay getDisplay() {
            return display;
        }

        public Target getTarget() {
            return target;
        }

        public String getTemplate() {
            return template;
        }
    }
}
