/*
 * Reports an HTTP failure to the owner's callback when run, by wrapping the response's status code
 * and status message in an Error.
 */
package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.model.Error;

import okhttp3.Response;

class ErrorReporter implements Runnable {

    final ResponseCallback2 owner;
    final Response response;

    ErrorReporter(ResponseCallback2 owner, Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        owner.callback.onError(new Error(response.code(), response.message()));
    }
}
