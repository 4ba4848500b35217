/*
 * Reports an OkHttp transport failure to the payment callback on the main thread, as a timeout
 * Error coded SessionKeys.defaultLimit, matching RetrofitCallback's failure path.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.Error;

class TimeoutRunnable implements Runnable {
    final OkHttpCallback outer;

    TimeoutRunnable(OkHttpCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.callback.onError(new Error(SessionKeys.defaultLimit, this.outer.manager.context.getResources().getString(ResourceIds.error_timeout)));
    }
}
