/*
 * Reports a non-200 OkHttp reply to the payment callback on the main thread, as an Error holding
 * the HTTP status code and message.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.model.Error;

import okhttp3.Response;

class HttpErrorRunnable implements Runnable {
    final OkHttpCallback outer;
    final Response response;

    HttpErrorRunnable(OkHttpCallback outer, Response response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        this.outer.callback.onError(new Error(response.code(), response.message()));
    }
}
