/*
 * Continues a configuration fetch after a session regeneration. On success it clears cached
 * Retrofit clients and repeats fetchTenantConfig with the original build type and callback. On
 * failure the session error goes to that callback.
 */
package com.evberen.ottsdk.appmanager;

import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;

class SessionRetryCallback implements StatusManager.Callback2<SessionInfo> {
    final ConfigCallback configCallback;

    SessionRetryCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void onSuccess(SessionInfo sessionInfo) {
        ApiClientProvider.getInstance(configCallback.manager.context).clearRetrofitClients();
        // fetchTenantConfig resets the config request time and clears the clients again before
        // sending.
        configCallback.manager.fetchTenantConfig(configCallback.type, configCallback.callback);
    }

    @Override
    public void onError(Error error) {
        configCallback.callback.onError(error);
    }
}
