/*
 * Session callback whose success and error handlers both do nothing, for session fetches whose
 * outcome is not used.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.status.StatusManager;

class NoOpSessionCallback implements StatusManager.Callback2<SessionInfo> {
    @Override
    public void onSuccess(SessionInfo data) {

    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error errorStatus) {

    }
}
