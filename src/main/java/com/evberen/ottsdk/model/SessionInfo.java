package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of the create-session call; the session id becomes the "session-id" header of later
 * calls.
 */
public class SessionInfo {

    @SerializedName("response")
    @Expose
    private Session session;

    public Session getSession() {
        return session;
    }

    public static class Session {

        @SerializedName("sessionId")
        @Expose
        private String sessionId;

        public String getSessionId() {
            return sessionId;
        }
    }
}
