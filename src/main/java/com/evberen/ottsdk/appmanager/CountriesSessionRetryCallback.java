/*
 * Continues a countries fetch after a session regeneration. On success it drops cached Retrofit
 * clients and calls fetchCountries again with the original callback. On failure it hands the
 * session error to that callback instead.
 */
package com.evberen.ottsdk.appmanager;

import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;

class CountriesSessionRetryCallback implements StatusManager.Callback2<SessionInfo> {
    final CountriesCallback countriesCallback;

    CountriesSessionRetryCallback(CountriesCallback countriesCallback) {
        this.countriesCallback = countriesCallback;
    }

    @Override
    public void onSuccess(SessionInfo sessionInfo) {
        ApiClientProvider.getInstance(countriesCallback.manager.context).clearRetrofitClients();
        // The repeated fetch checks list expiry and the network again from the start.
        countriesCallback.manager.fetchCountries(countriesCallback.callback);
    }

    @Override
    public void onError(Error error) {
        countriesCallback.callback.onError(error);
    }
}
