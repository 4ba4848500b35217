/*
 * Counterpart of OkHttpSessionRetryCallback for first attempts made through RetrofitCallback.
 * After a new session, the original Retrofit request is replayed as a raw OkHttp call, so its
 * reply is handled by OkHttpCallback. Errors are passed on at once, on whatever thread invoked
 * this callback.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;

import retrofit2.Call;

class RetrofitSessionRetryCallback implements StatusManager.Callback2<SessionInfo> {
    final RetrofitCallback outer;
    final Call retrofitCall;

    RetrofitSessionRetryCallback(RetrofitCallback outer, Call call) {
        this.outer = outer;
        this.retrofitCall = call;
    }

    @Override
    public void onSuccess(SessionInfo data) {
        ApiClientProvider.getInstance(outer.manager.context).clearRetrofitClients();
        // Replay the original request on a fresh OkHttp client
        okhttp3.Call okCall = outer.manager.retrofitManager.createHttpClient().newCall(retrofitCall.request()).clone();
        okCall.enqueue(this.outer.manager.createOkHttpCallback(outer.responseType, outer.callback));
    }

    @Override
    public void onError(Error error) {
        outer.callback.onError(error);
    }
}
