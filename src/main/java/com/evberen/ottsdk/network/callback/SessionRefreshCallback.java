package com.evberen.ottsdk.network.callback;

import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.status.StatusManager;

import retrofit2.Call;

/**
 * Replays the original request on a fresh HTTP client once the session has been renewed.
 */
class SessionRefreshCallback implements StatusManager.Callback2<SessionInfo> {
    final Call retrofitCall;
    final ResponseCallback responseCallback;

    SessionRefreshCallback(ResponseCallback responseCallback, Call call) {
        this.responseCallback = responseCallback;
        this.retrofitCall = call;
    }

    /**
     * Clients are cleared again after renewal. The original request is replayed on a fresh client,
     * and its outcome goes through createOkHttpCallback with the same type and callback.
     */
    @Override
    public void onSuccess(SessionInfo sectionResponseInfo) {
        ApiClientProvider.getInstance(this.responseCallback.manager.context).clearRetrofitClients();
        okhttp3.Call call1 = this.responseCallback.manager.apiFactory.createHttpClient().newCall(this.retrofitCall.request()).clone();
        call1.enqueue(this.responseCallback.manager.createOkHttpCallback(this.responseCallback.responseType, this.responseCallback.callback));
    }

    /**
     * A failed renewal is reported to the original caller on whatever thread fetchSession calls
     * back on.
     */
    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        this.responseCallback.callback.onError(error);
    }
}
