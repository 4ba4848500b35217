/*
 * Receives the outcome of a session regeneration that OkHttpCallback started after a 401. On
 * success it rebuilds the original request on a new OkHttp client and enqueues it with a fresh
 * OkHttpCallback, keeping the same response type and payment callback. On failure it hands the
 * error to that payment callback on the main thread.
 */
package com.evberen.ottsdk.payment;

import android.os.Handler;
import android.os.Looper;

import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.utils.Logger2;

import okhttp3.Call;

class OkHttpSessionRetryCallback implements StatusManager.Callback2<SessionInfo> {
    final OkHttpCallback outer;
    final Call originalCall;

    OkHttpSessionRetryCallback(OkHttpCallback outer, Call originalCall) {
        this.outer = outer;
        this.originalCall = originalCall;
    }

    @Override
    public void onSuccess(SessionInfo data) {
        ApiClientProvider.getInstance(outer.manager.context).clearRetrofitClients();
        okhttp3.Call okCall = outer.manager.retrofitManager.createHttpClient().newCall(originalCall.request()).clone();
        okCall.enqueue(this.outer.manager.createOkHttpCallback(outer.responseType, outer.callback));
    }

    @Override
    public void onError(Error error) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger2.error(outer.manager.logTag, "Current thread is Main thread");
            this.outer.callback.onError(error);
        } else {
            // The session request's callback thread is not fixed here, so off the main thread the
            // error is posted through ErrorDispatchRunnable.
            new Handler(Looper.getMainLooper()).post(new ErrorDispatchRunnable(this, error));
        }
    }
}
