/*
 * Gson model of per-channel program lists. The top-level data list holds UserProgramData entries,
 * each pairing a channelId with a list of UserEpgProgram, and each UserEpgProgram carries only an
 * id. None of these classes is Parcelable, and any level can be null when its key is missing.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserPrograms {

    @SerializedName("data")
    @Expose
    private List<UserProgramData> data;

    public List<UserProgramData> getData() {
        return data;
    }

    /**
     * A boxed channelId and a program list, either of which may be null.
     */
    public static class UserProgramData {

        @SerializedName("channelId")
        @Expose
        private Integer channelId;
        @SerializedName("programs")
        @Expose
        private List<UserEpgProgram> programs;

        public Integer getChannelId() {
            return channelId;
        }

        public List<UserEpgProgram> getPrograms() {
            return programs;
        }
    }

    public static class UserEpgProgram {

        @SerializedName("id")
        @Expose
        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
