/*
 * Delivers the Error from a failed session regeneration to the original payment callback, after
 * OkHttpSessionRetryCallback posts it to the main thread.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.model.Error;

class ErrorDispatchRunnable implements Runnable {
    final OkHttpSessionRetryCallback sessionRetry;
    final Error error;

    ErrorDispatchRunnable(OkHttpSessionRetryCallback sessionRetry, Error error) {
        this.sessionRetry = sessionRetry;
        this.error = error;
    }

    @Override
    public void run() {
        this.sessionRetry.outer.callback.onError(this.error);
    }
}
