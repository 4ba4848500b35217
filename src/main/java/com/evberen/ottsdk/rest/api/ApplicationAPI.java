/*
 * Each method returns an unexecuted Retrofit Call whose body arrives as a raw JsonObject, which
 * the caller parses itself.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Retrofit endpoints for app start-up data: initial info, configuration, system features, countries, location. */
public interface ApplicationAPI {

    @GET
    Call<JsonObject> getInitialInfo(@Url String defaultUrl);

    @GET("app/system/features")
    Call<JsonObject> getSystemFeatures(@Query("url") String url);

    /**
     * Retrofit leaves the apiVersion parameter off the URL when it is null.
     */
    @GET("app/config")
    Call<JsonObject> getConfigurationInfo(@Query("apiVersion") String apiVersion);

    @GET("app/countries")
    Call<JsonObject> getCountriesList();

    @GET("app/location")
    Call<JsonObject> getLocationInfo(@Query("url") String url, @Query("xApiKey") String xApiKey,
                                     @Query("xApplicationKey") String xApplicationKey);
}
