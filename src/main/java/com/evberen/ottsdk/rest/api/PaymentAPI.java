/*
 * Retrofit calls for payment packages, orders, cards, coupons, PayPal and subscriptions. Each
 * returns an unexecuted Call with a raw JsonObject body. GET endpoints take their inputs as query
 * parameters. Most POST endpoints send a caller-built RequestBody, whereas the two cancellation
 * POSTs carry everything in the query string and send no body.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit endpoints for payments: packages, orders, cards, coupons and subscriptions. */
public interface PaymentAPI {

    /**
     * With no parameters, the server's default paging applies.
     */
    @GET("payment/packages")
    Call<JsonObject> getPackagesWithContent();

    /**
     * Paged version of the same path; page and perPage are ints and so are always sent.
     */
    @GET("payment/packages")
    Call<JsonObject> getPackagesWithContent(@Query("page") int page, @Query("perPage") int perPage,
                                            @Query("generic") String generic);

    /**
     * Shortest form: only type and packageID.
     */
    @GET("payment/packages/content")
    Call<JsonObject> getPackagesForContentWithContent(@Query("type") String type, @Query("packageID") int packageID);

    /**
     * Adds page, generic and perPage to the same path; a null generic is left off the URL.
     */
    @GET("payment/packages/content")
    Call<JsonObject> getPackagesForContentWithContent(@Query("type") String type, @Query("packageID") int packageID,
                                                      @Query("page") int page, @Query("generic") String generic,
                                                      @Query("perPage") int perPage);

    /**
     * Both parameters are Strings here, unlike the int packageID used for packages/content.
     */
    @GET("payment/packages/generic")
    Call<JsonObject> getPackagesGeneric(@Query("packageID") String packageID,
                                        @Query("packageFeatures") String packageFeatures);

    /**
     * isDowngrade is a primitive boolean, so the request always says "true" or "false".
     */
    @GET("payment/packages/upgrade-downgrade")
    Call<JsonObject> getPackagesForUpgradeDowngrade(@Query("packageID") String packageID,
                                                    @Query("isDowngrade") boolean isDowngrade,
                                                    @Query("packageUsageType") String packageUsageType);

    @GET("payment/packages/active")
    Call<JsonObject> getActivePackages();

    /**
     * packageId is a boxed Integer; null drops it from the query.
     */
    @GET("payment/packages/addon")
    Call<JsonObject> getAddOnPackages(@Query("packageId") Integer packageId);

    @POST("payment/package/preinfo")
    Call<JsonObject> getPackagePreInfo(@Body RequestBody body);

    @POST("payment/package/change")
    Call<JsonObject> changePackage(@Body RequestBody body);

    @POST("payment/package/upgrade")
    Call<JsonObject> upgradePackage(@Body RequestBody body);

    @POST("payment/order")
    Call<JsonObject> getOrderId(@Body RequestBody body);

    @POST("payment/order/enc")
    Call<JsonObject> getOrderIdEnc(@Body RequestBody body);

    /**
     * Checks an order by both orderId and requestId.
     */
    @GET("payment/order/status")
    Call<JsonObject> getOrderStatus(@Query("orderId") String orderId, @Query("requestId") String requestId);

    @POST("payment/coupon/apply")
    Call<JsonObject> applyCoupon(@Body RequestBody body);

    @POST("payment/gift")
    Call<JsonObject> giftPack(@Body RequestBody body);

    /**
     * Card list without a clientId parameter.
     */
    @GET("payment/cards")
    Call<JsonObject> getCCDetails();

    /**
     * The same path with clientId added; a null clientId sends the same request as the overload
     * above.
     */
    @GET("payment/cards")
    Call<JsonObject> getCCDetails(@Query("clientId") String clientId);

    @POST("payment/card/add")
    Call<JsonObject> addCard(@Body RequestBody body);

    @POST("payment/card/delete")
    Call<JsonObject> deleteCard(@Body RequestBody body);

    @POST("payment/card/update/enc")
    Call<JsonObject> updateCCDetailsEnc(@Body RequestBody body);

    /**
     * Returns a client token for the given clientId.
     */
    @GET("payment/client/token")
    Call<JsonObject> getClientToken(@Query("clientId") String clientId);

    @POST("payment/paypal/agreement")
    Call<JsonObject> agreementPayPalPayment(@Body RequestBody body);

    @POST("payment/paypal/execute")
    Call<JsonObject> executePayPalPayment(@Body RequestBody body);

    @POST("payment/resubscribe")
    Call<JsonObject> resubscribePackage(@Body RequestBody body);

    @POST("payment/resubscribe/check")
    Call<JsonObject> resubscriptionCheck(@Body RequestBody body);

    /**
     * Despite the name, this POSTs a cancellation of subscription subId with the given reason,
     * both as query parameters.
     */
    @POST("payment/subscription/cancel")
    Call<JsonObject> getPaymentStatus(@Query("subId") String subId, @Query("reason") String reason);

    @GET("payment/subscription/cancel/reasons")
    Call<JsonObject> getCancelSubReasonsList();

    @GET("payment/subscription/cancel/token")
    Call<JsonObject> getCancelSubscriptionToken();

    /**
     * packageID is a boxed Long, so null leaves it out; couponCode and subId are dropped the same
     * way when null.
     */
    @POST("payment/addon/cancel")
    Call<JsonObject> addOnCancelSubscription(@Query("packageID") Long packageID, @Query("couponCode") String couponCode,
                                             @Query("subId") String subId);

    /**
     * Paged history; both ints are always sent.
     */
    @GET("payment/transactions")
    Call<JsonObject> getTransactionHistory(@Query("page") int page, @Query("perPage") int perPage);

    @GET("payment/bill")
    Call<JsonObject> getPayBillDetails(@Query("generic") String generic);

    @POST("payment/order/confirm")
    Call<JsonObject> confirmOrder(@Body RequestBody body);
}
