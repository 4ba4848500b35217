/*
 * Handles the configuration response started by fetchTenantConfig, keeping the manager, build type
 * and caller callback so the request can be repeated. A 200 body goes through decryptOrParse. A
 * resulting JSONObject is stored as config data and passed on. A parsed Error of code 401 starts
 * generateSession with a SessionRetryCallback, and any other Error is passed on. A non-200 status
 * or a transport failure ends in an Error with no retry.
 */
package com.evberen.ottsdk.appmanager;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.utils.Logger2;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConfigCallback implements Callback<JsonObject> {
    /**
     * SessionRetryCallback reads these fields to clear clients and call fetchTenantConfig again
     * with the same build type and callback.
     */
    final AppManagerImpl manager;
    final TenantBuildType type;
    final ApiService.Callback2 callback;

    ConfigCallback(AppManagerImpl manager, TenantBuildType type, ApiService.Callback2 callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The key prefix must match the one fetchTenantConfig used when it registered this call.
        manager.pendingCalls.remove("configuration" + call.toString());
        Error error = new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(ResourceIds.error_timeout));
        callback.onError(error);
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        Logger2.error(manager.tag, "Config data: " + response.code());
        Logger2.error(manager.tag, "Config data : " + response.toString());
        manager.pendingCalls.remove("configuration" + call.toString());
        int responseCode = response.code();
        if (responseCode == 200) {
            // The result is either an Error or a JSONObject, and the success branch casts it. The
            // 401 check reads the code inside the parsed body, not the HTTP status, which was 200
            // here.
            Object object = ResponseParser.getInstance(manager.context).decryptOrParse(response.body().toString());
            if ((object instanceof Error)) {
                Error error = (Error) object;
                if (error.getCode() == 401) {
                    // session expired: regenerate it, then retry the config call
                    manager.generateSession(new SessionRetryCallback(this));
                } else {
                    callback.onError(error);
                }
            } else {
                manager.preferences.setConfigData(object.toString());
                Logger2.error(manager.tag, "Config Data : " + manager.preferences.toString());
                callback.onSuccess((JSONObject) object);
            }
        } else {
            callback.onError(new Error(responseCode, response.message()));
        }
    }
}
