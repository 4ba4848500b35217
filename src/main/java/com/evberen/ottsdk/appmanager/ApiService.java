/*
 * Declares the backend operations the SDK needs: the fetch methods deliver session, location, raw
 * resource, country and tenant config data asynchronously through a Callback2, while the get
 * methods return lists and configs synchronously.
 */
package com.evberen.ottsdk.appmanager;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;

import java.util.List;

import org.json.JSONObject;

public interface ApiService {
    void fetchSessionData(String deviceId, Callback2<JSONObject> callback);
    void fetchLocationInfo(String countryIsdCode, String langCode, String docId, Callback2<LocationInfo> callback);
    void fetchJsonData(String resourceName, Callback2<JsonObject> callback);
    void fetchCountries(Callback2<List<Country>> callback);
    void fetchTenantConfig(TenantBuildType tenantBuildType, Callback2<JSONObject> callback);
    List<ContentLanguage> getContentLanguages();
    List<ResourceProfile> getResourceProfiles();
    Configs getConfigs();
    List<Menu> getMenus();

    /**
     * Result sink for the fetch methods: an implementation reports onSuccess with the typed
     * response or onError with the SDK's own Error model, which is not java.lang.Error.
     */
    interface Callback2<T> {
        void onSuccess(T response);
        void onError(com.evberen.ottsdk.model.Error error);
    }

}
