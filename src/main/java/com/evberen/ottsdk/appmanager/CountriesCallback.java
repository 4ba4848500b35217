/*
 * Handles the countries response started by fetchCountries. A 200 body is parsed as an array. A
 * parsed Error of code 401 regenerates the session through CountriesSessionRetryCallback, which
 * calls fetchCountries again, and any other error goes to the caller. On success the array becomes
 * Country objects, which are stored along with the current time as the config request time and
 * then passed on.
 */
package com.evberen.ottsdk.appmanager;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.parser.ResponseParser;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CountriesCallback implements Callback<JsonObject> {
    final AppManagerImpl manager;
    final ApiService.Callback2 callback;

    CountriesCallback(AppManagerImpl manager, ApiService.Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        manager.pendingCalls.remove("countries" + call.toString());
        Error error = new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(ResourceIds.error_timeout));
        callback.onError(error);
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Removal uses the same "countries" prefix that fetchCountries registered.
        manager.pendingCalls.remove("countries" + call.toString());
        int responseCode = response.code();
        if (responseCode == 200) {
            // parseArrayResponse returns an Error or a JSONArray, and the 401 is read from the
            // body, not the HTTP status.
            Object object = ResponseParser.getInstance(manager.context).parseArrayResponse(response.body().toString());
            if (object instanceof Error) {
                Error data = (Error) object;
                if (data.getCode() == 401) {
                    // session expired: regenerate it, then retry the countries call
                    manager.generateSession(new CountriesSessionRetryCallback(this));
                } else {
                    callback.onError(data);
                }
            } else {
                List<Country> baseCountryList = ResponseParser.getInstance(manager.context).toObjectList((JSONArray) object, Country.class);
                manager.preferences.setCountriesList(baseCountryList);
                Calendar currentTime = Calendar.getInstance();
                // The time in milliseconds is saved only after the list itself is stored.
                // fetchTenantConfig sets this same value back to zero.
                manager.preferences.setConfigRequestTime(currentTime.getTimeInMillis());
                callback.onSuccess(baseCountryList);
            }
        } else {
            callback.onError(new Error(responseCode, response.message()));
        }
    }
}
