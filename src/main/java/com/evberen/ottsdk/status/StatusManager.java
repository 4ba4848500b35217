/*
 * Declares asynchronous session creation, reporting a SessionInfo or an Error through its own
 * Callback2.
 */
package com.evberen.ottsdk.status;

import com.evberen.ottsdk.model.SessionInfo;

public interface StatusManager {
    void generateSession(Callback2<SessionInfo> session);

    interface Callback2<T> {
        void onSuccess(T data);
        void onError(com.evberen.ottsdk.model.Error error);
    }
}
