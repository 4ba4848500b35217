/*
 * Runnable that hands its stored error to the owner callback's onError; a value that is not a
 * model Error makes the cast throw.
 */
package com.evberen.ottsdk.network.callback;

class ErrorDeliveryRunnable implements Runnable {
    final ResponseCallback2 owner;
    final Object error;

    ErrorDeliveryRunnable(ResponseCallback2 owner, Object error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onError((com.evberen.ottsdk.model.Error) error);
    }
}
