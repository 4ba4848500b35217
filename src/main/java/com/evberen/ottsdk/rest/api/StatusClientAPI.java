/*
 * Opening a session is a POST with every value in the query string and no body. The reply is
 * converted straight into SessionInfo by the Retrofit converter, not returned as JsonObject.
 */
package com.evberen.ottsdk.rest.api;

import com.evberen.ottsdk.model.SessionInfo;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit endpoint that creates a new session. */
public interface StatusClientAPI {

    @POST("session")
    Call<SessionInfo> getSession(@Query("deviceId") String deviceId, @Query("deviceType") String deviceType,
                                 @Query("tenantCode") String tenantCode, @Query("deviceInfo") String deviceInfo,
                                 @Query("product") String product, @Query("defaultLocale") String defaultLocale,
                                 @Query("timeZoneId") String timeZoneId);

    /**
     * Same request as the overload above plus lastMessage, which Retrofit omits when it is null.
     */
    @POST("session")
    Call<SessionInfo> getSession(@Query("deviceId") String deviceId, @Query("deviceType") String deviceType,
                                 @Query("tenantCode") String tenantCode, @Query("deviceInfo") String deviceInfo,
                                 @Query("product") String product, @Query("defaultLocale") String defaultLocale,
                                 @Query("timeZoneId") String timeZoneId, @Query("lastMessage") String lastMessage);
}
