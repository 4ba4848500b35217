/*
 * Delivers a server Error parsed by OkHttpCallback on the main thread; the stored object is cast
 * to Error when run.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.model.Error;

class ErrorRunnable implements Runnable {
    final OkHttpCallback outer;
    final Object parsed;

    ErrorRunnable(OkHttpCallback outer, Object parsed) {
        this.outer = outer;
        this.parsed = parsed;
    }

    @Override
    public void run() {
        this.outer.callback.onError((Error) this.parsed);
    }
}
