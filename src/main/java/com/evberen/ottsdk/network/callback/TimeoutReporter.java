/*
 * Reports a timeout to the owner's callback when run, as an Error built from
 * SessionKeys.defaultLimit and the localized timeout string loaded through the owner's context.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.Error;

class TimeoutReporter implements Runnable {

    final ResponseCallback2 owner;

    TimeoutReporter(ResponseCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onError(new Error(SessionKeys.defaultLimit,
                owner.owner.context.getResources().getString(ResourceIds.error_timeout)));
    }
}
