/*
 * Retrofit calls for sign-in (plain, encrypted and social), sign-up, OTP, passwords, preferences,
 * favourites, offers, linked devices and stream sessions. Each returns an unexecuted Call with a
 * raw JsonObject body. Calls with sign-in or form data send a RequestBody built by the caller.
 * Simple actions such as favourites, series recording and stream polling POST only query
 * parameters.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit endpoints for user accounts: sign-in, sign-up, OTP, profile, preferences, devices and streams. */
public interface UserClientAPI {

    @POST("user/signin")
    Call<JsonObject> loginUser(@Body RequestBody login);

    @POST("user/signin/enc")
    Call<JsonObject> loginEnc(@Body RequestBody login);

    @POST("user/signin/social")
    Call<JsonObject> socialLogin(@Body RequestBody body);

    @POST("user/signin/social/enc")
    Call<JsonObject> socilaLoginEnc(@Body RequestBody body);

    @POST("user/signup/social")
    Call<JsonObject> registerWithSocialLogin(@Body RequestBody register);

    @POST("user/signup/otp")
    Call<JsonObject> registerUserWithOtp(@Body RequestBody body);

    @POST("user/signup/payment")
    Call<JsonObject> signUPWithPayment(@Body RequestBody body);

    @POST("user/signup/payment/complete")
    Call<JsonObject> signUPWithPaymentComplete(@Body RequestBody body);

    @POST("user/logout")
    Call<JsonObject> logout(@HeaderMap Map<String, String> headers);

    /**
     * No sessionId parameter is sent.
     */
    @GET("user/info")
    Call<JsonObject> getUserInfo();

    /**
     * Same endpoint, with the sessionId passed explicitly; null makes it identical to the overload
     * above.
     */
    @GET("user/info")
    Call<JsonObject> getUserInfo(@Query("sessionId") String sessionId);

    @POST("user/otp/generate")
    Call<JsonObject> generateOTP(@Body RequestBody body);

    @POST("user/otp/resend")
    Call<JsonObject> resendOTP(@Body RequestBody body);

    @POST("user/otp/verify")
    Call<JsonObject> verifyOTP(@Body RequestBody body);

    @POST("user/otp/verify/email")
    Call<JsonObject> verifyEmailOTP(@Body RequestBody body);

    @POST("user/otp/verify/mobile")
    Call<JsonObject> verifyMobileOTP(@Body RequestBody body);

    @POST("user/password/change")
    Call<JsonObject> changePassword(@Body RequestBody body);

    @POST("user/password/update")
    Call<JsonObject> updatePassword(@Body RequestBody body);

    @POST("user/preferences")
    Call<JsonObject> updateUserPreferences(@Body RequestBody body);

    @POST("user/preferences/display")
    Call<JsonObject> updateUserDisplayPreferences(@Body RequestBody body);

    @GET("user/favourites")
    Call<JsonObject> getUserFavourites();

    /**
     * Both values go in the query, with no body; action is an int code that is always sent.
     */
    @POST("user/favourites")
    Call<JsonObject> updateUserFavourites(@Query("id") String id, @Query("action") int action);

    /**
     * emailOptIn is an int and is always sent.
     */
    @POST("user/series/record")
    Call<JsonObject> updateUnifySeriesRecord(@Query("id") String id, @Query("emailOptIn") int emailOptIn);

    /**
     * A null offerId is left off the URL.
     */
    @GET("user/offer")
    Call<JsonObject> getOfferDetails(@Query("offerId") String offerId);

    @GET("user/devices")
    Call<JsonObject> getUserLinkedDevices();

    @POST("user/device/delink")
    Call<JsonObject> delinkDevice(@Body RequestBody body);

    /**
     * The sdk value is passed through as a query string.
     */
    @GET("user/streams/active")
    Call<JsonObject> getActiveStreamSessions(@Query("sdk") String sdk);

    /**
     * The session is named by its sessionId query value; the request has no body.
     */
    @POST("user/stream/poll")
    Call<JsonObject> doStreamPoll(@Query("sessionId") String sessionId);

    /**
     * Removes the stream session named by sessionId, again with no body.
     */
    @POST("user/stream/remove")
    Call<JsonObject> removeActiveStreamSession(@Query("sessionId") String sessionId);
}
