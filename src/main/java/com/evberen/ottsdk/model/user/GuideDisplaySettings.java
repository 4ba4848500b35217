/*
 * Gson fills this from a guide-display settings reply: three title strings for the dialog and a
 * list of options, each option with a code and three display strings. Any key missing from the
 * JSON leaves its field null, and the getters hand back the stored values unchanged.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuideDisplaySettings {

    @SerializedName("mainTitle")
    @Expose
    private String mainTitle;
    @SerializedName("cancelButtonTitle")
    @Expose
    private String cancelButtonTitle;
    @SerializedName("confirmButtonTitle")
    @Expose
    private String confirmButtonTitle;
    /**
     * Null when the reply has no "options" key, and empty when it sends an empty array, so callers
     * must handle both.
     */
    @SerializedName("options")
    @Expose
    private List<GuideDisplayOptions> options;

    public String getCancelButtonTitle() {
        return cancelButtonTitle;
    }

    public String getConfirmButtonTitle() {
        return confirmButtonTitle;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public List<GuideDisplayOptions> getOptions() {
        return options;
    }

    /**
     * Static, so Gson can build each option without an enclosing GuideDisplaySettings instance.
     */
    public static class GuideDisplayOptions {

        /**
         * The option's code, as opposed to the three display strings shown to the user.
         */
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("displayTitle")
        @Expose
        private String displayTitle;
        @SerializedName("displaySubTitle")
        @Expose
        private String displaySubTitle;
        @SerializedName("displayMessage")
        @Expose
        private String displayMessage;

        public String getCode() {
            return code;
        }

        public String getDisplayMessage() {
            return displayMessage;
        }

        public String getDisplaySubTitle() {
            return displaySubTitle;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }
    }
}
