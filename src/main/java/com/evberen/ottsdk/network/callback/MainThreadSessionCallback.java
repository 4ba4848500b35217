/*
 * Session-renewal callback for a request that has already run. After a successful renewal it drops
 * the cached clients and re-sends the original OkHttp request on a newly created client. The
 * result reaches the same caller through createOkHttpCallback with the original response type. A
 * failed renewal reaches the caller's onError, posted to the main looper through
 * MainThreadErrorPoster unless it is already on that thread.
 */
package com.evberen.ottsdk.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.utils.Logger2;

import okhttp3.Call;

/**
 * Replays the original request once the session has been renewed; errors are delivered on the main thread.
 */
class MainThreadSessionCallback implements StatusManager.Callback2<SessionInfo> {
    final ResponseCallback2 owner;
    final Call okHttpCall;

    MainThreadSessionCallback(ResponseCallback2 owner, Call call) {
        this.owner = owner;
        this.okHttpCall = call;
    }

    @Override
    public void onSuccess(SessionInfo sectionResponseInfo) {
        ApiClientProvider.getInstance(this.owner.owner.context).clearRetrofitClients();
        Call call1 = this.owner.owner.apiFactory.createHttpClient().newCall(this.okHttpCall.request()).clone();
        call1.enqueue(this.owner.owner.createOkHttpCallback(this.owner.responseType, this.owner.callback));
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        // On the main thread the error is delivered synchronously; on any other thread it is
        // queued and delivered later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger2.error(this.owner.owner.TAG, "Current thread is Main thread");
            this.owner.callback.onError(error);
        } else
            //deliver the error response on main UI thread.
            new Handler(Looper.getMainLooper()).post(new MainThreadErrorPoster(this,error));
    }
}
