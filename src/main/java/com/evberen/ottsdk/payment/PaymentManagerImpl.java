/*
 * Implements the payment service. Public operations build a Retrofit call on the API or payment
 * client, some after validating inputs, and pass it to enqueueWithRetry with a ResponseType that
 * tells RetrofitCallback how to parse and convert the reply. enqueueWithRetry checks connectivity,
 * clones the call and enqueues the clone. When a reply carries a 401, the callbacks call
 * generateSession, which wipes the stored session, fetches a new one and runs up to two follow-up
 * requests. It then reports through a StatusManager.Callback2 so the original request can be
 * replayed. The callback classes in this package read the fields directly.
 */
package com.evberen.ottsdk.payment;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PackagePreInfo;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AddOnPackages;
import com.evberen.ottsdk.model.payments.AppliedCoupon;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.model.payments.CCInfo;
import com.evberen.ottsdk.model.payments.CancelReasons;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.rest.api.PaymentAPI;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.ErrorCallback;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.MultiMessageResponse;
import com.evberen.ottsdk.utils.NetworkUtils;
import com.evberen.ottsdk.utils.SdkConfig;

import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentManagerImpl implements PaymentService {
    /**
     * Log tag, also used by the callback classes.
     */
    String logTag = "UserManagerImpl";
    /**
     * Used for string resources, connectivity checks and ResponseParser.
     */
    Context context;
    /**
     * The ApiClientProvider instance fetched at construction; its clients are cleared on a 401,
     * and it creates the fresh OkHttp client used for replays.
     */
    ApiClientProvider retrofitManager;
    /**
     * Holds the user, sid, session info, tenant code and device values read by generateSession and
     * redeemVoucher.
     */
    PreferenceStore sessionStorage;
    /**
     * OttSdk hands it the app's handler. The callbacks skip the 401 notification while it is
     * null.
     */
    public ErrorCallback errorListener;


    
    /**
     * retrofitManager is fetched once here, whereas generateSession and the retry callbacks call
     * ApiClientProvider.getInstance(context) again.
     */
    public PaymentManagerImpl(Context context, PreferenceStore sessionStorage) {
        this.context = context;
        this.sessionStorage = sessionStorage;
        this.retrofitManager = ApiClientProvider.getInstance(this.context);
    }

    /**
     * Sends card details as {"data": ..., "metadata": ...}, with each value passed through
     * SdkConfig.transform. Type UpdateCCDetailsResponse routes the reply through decryptOrParse
     * and converts it to CCInfo.
     */
    @Override
    public void addCard2(JSONObject cardDetails, final PaymentCallback<CCInfo> callback) {
        // Local validation failures use code 1 and return before any request is built; a null
        // cardDetails gets the error_validpath message.
        if (cardDetails == null || context == null) {
            Error error = new Error();
            error.setCode(1);
            if (cardDetails == null) {
                error.setMessage(context.getResources().getString(ResourceIds.error_validpath));
            } else {
                error.setMessage(context.getResources().getString(ResourceIds.error_context));
            }
            callback.onError(error);
            return;
        }

        JSONObject inputObject = new JSONObject();
        JSONObject metaObject = new JSONObject();
        try {
            // The metadata object names the request path and is transformed the same way as the
            // card data.
            metaObject.put("request", "update/payment/profile");
            inputObject.put("data", SdkConfig.transform(cardDetails.toString(), true, context));
            inputObject.put("metadata", SdkConfig.transform(metaObject.toString(),true,context));
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever keys
            // were already added.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), inputObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).updateCCDetailsEnc(body);
        enqueueWithRetry(call, ResponseType.UpdateCCDetailsResponse, callback);
    }

    /**
     * Applies a coupon to a set of packages and delivers AppliedCoupon.
     */
    @Override
    public void applyCoupon2(List<Long> packageIds, String couponCode, PaymentCallback<AppliedCoupon> callback) {
        // Only nulls fail here; the size and trim tests below just pick the message, so
        // packageIds=[] with couponCode "X" is still sent. With packageIds null the message is
        // error_nopackids even if couponCode is also null; couponCode null alone gives
        // error_nocoupon.
        if (packageIds == null || couponCode == null || context == null) {
            Error error = new Error();
            error.setCode(1);
            if (context == null) {
                error.setMessage(context.getResources().getString(ResourceIds.error_context));
            } else if (packageIds == null || packageIds.size() < 1) {
                error.setMessage(context.getResources().getString(ResourceIds.error_nopackids));
            } else if (couponCode == null || couponCode.trim().length() == 0) {
                error.setMessage(context.getResources().getString(ResourceIds.error_nocoupon));
            }
            callback.onError(error);
            return;
        }
        JSONObject cmdJsonObject = new JSONObject();
        try {
            // The list becomes a JSON array, e.g. [3, 7] and "X" give
            // {"packageIds":[3,7],"couponCode":"X"}.
            cmdJsonObject.put("packageIds", new JSONArray(packageIds));
            cmdJsonObject.put("couponCode", couponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cmdJsonObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).applyCoupon(body);
        enqueueWithRetry(call, ResponseType.ApplyCouponResponse, callback);
    }

    /**
     * Posts subObject to resubscribePackage and delivers MultiMessageResponse. This connectivity
     * check repeats the one in enqueueWithRetry, so an offline caller gets the same code-1 Error
     * either way.
     */
    @Override
    public void submitNetBankingPayment(JSONObject subObject, PaymentCallback<MultiMessageResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), subObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).resubscribePackage(body);
        // call.request() can be read here because enqueueWithRetry enqueues a clone and leaves
        // this call unexecuted.
        Logger2.error(logTag, "change package request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.MultipleMessagesResponse, callback);
    }

    /**
     * Posts rechargeDetails to changePackage; the reply converts to OrderIdResponse. The only
     * check before sending is enqueueWithRetry's connectivity test.
     */
    @Override
    public void createSubscriptionOrder(JSONObject rechargeDetails, PaymentCallback<OrderIdResponse> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rechargeDetails.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).changePackage(body);
        Logger2.error(logTag, "change package request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.changePackage, callback);
    }

    /**
     * Goes to upgradePackage with type UpgradePackage, which also converts to OrderIdResponse.
     */
    @Override
    public void createUpiOrder(JSONObject subObject, PaymentCallback<OrderIdResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), subObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).upgradePackage(body);
        Logger2.error(logTag, "change package request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.UpgradePackage, callback);
    }

    /**
     * Posts to getPackagePreInfo; the object reply becomes PackagePreInfo.
     */
    @Override
    public void loadPackagePreInfo(JSONObject rechargeDetails, PaymentCallback<PackagePreInfo> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rechargeDetails.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagePreInfo(body);
        Logger2.error(logTag, "change package request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PackagePreInfo, callback);
    }

    @Override
    public void loadOrderStatus(String orderId, PaymentCallback<OrderStatusResponse> callback) {
        // Cache is turned off for status queries, and requestId comes from the millisecond clock,
        // e.g. 12345 ms gives "12345", so repeated queries carry different values.
        ApiClientProvider.setCacheEnabled(false);
        Long tsLong = System.currentTimeMillis();
        String requestId = tsLong.toString() + "";
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getOrderStatus(orderId, requestId);
        enqueueWithRetry(call, ResponseType.PaymentStatusResponse, callback);
    }

    @Override
    public void loadPackageFeature(String packageID, String packageFeatures, PaymentCallback<PackageGeneric> callback) {
        // Generic package query for the given features; the reply becomes PackageGeneric.
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesGeneric(packageID, packageFeatures);
        Logger2.error(logTag, "package Generic request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PackageGenericResponse, callback);
    }

    /**
     * Uses the payment client rather than the API client, posting to addCard; the reply becomes
     * MultiMessageResponse.
     */
    @Override
    public void submitWalletPayment(JSONObject cancelDetails, PaymentCallback<MultiMessageResponse> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cancelDetails.toString());
        Call call = retrofitManager.getPaymentRetrofit().create(PaymentAPI.class).addCard(body);
        enqueueWithRetry(call, ResponseType.MultipleMessagesResponse, callback);
    }

    /**
     * Payment-client getOrderId call; PaymentOrderResponse converts the reply to OrderIdResponse.
     */
    @Override
    public void createWalletOrder(JSONObject orderDetails, PaymentCallback<OrderIdResponse> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderDetails.toString());
        Call call = retrofitManager.getPaymentRetrofit().create(PaymentAPI.class).getOrderId(body);
        enqueueWithRetry(call, ResponseType.PaymentOrderResponse, callback);
    }

    /**
     * Payment-client deleteCard call; ServermessageResponse delivers only the reply's "message"
     * string.
     */
    @Override
    public void submitPaymentRequest(JSONObject cardDetails, PaymentCallback<String> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cardDetails.toString());
        Call call = retrofitManager.getPaymentRetrofit().create(PaymentAPI.class).deleteCard(body);
        enqueueWithRetry(call, ResponseType.ServermessageResponse, callback);
    }

    /**
     * Uses the same wrapping as addCard2 with its own metadata request path.
     * EncryptedPaymentOrderIdResponse sends the reply through decryptOrParse before it becomes
     * OrderIdResponse.
     */
    @Override
    public void createCardOrder(JSONObject orderDetails, PaymentCallback<OrderIdResponse> callback) {
        if (context == null || orderDetails == null) {
            Error error = new Error();
            error.setCode(1);
            // As in addCard2, a null orderDetails gets code 1 with error_validpath.
            if (orderDetails == null) {
                error.setMessage(context.getResources().getString(ResourceIds.error_validpath));
            } else {
                error.setMessage(context.getResources().getString(ResourceIds.error_context));
            }
            callback.onError(error);
            return;
        }
        JSONObject inputObject = new JSONObject();
        JSONObject metaObject = new JSONObject();
        try {
            metaObject.put("request", "brain/tree/order/checkout");
            inputObject.put("data", SdkConfig.transform(orderDetails.toString(), true, context));
            inputObject.put("metadata", SdkConfig.transform(metaObject.toString(),true,context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), inputObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getOrderIdEnc(body);
        enqueueWithRetry(call, ResponseType.EncryptedPaymentOrderIdResponse, callback);
    }

    /**
     * Requests getClientToken for clientId; only the reply's "token" string is delivered, and a
     * missing key is reported as an Error.
     */
    @Override
    public void deleteCard2(String clientId, PaymentCallback<String> callback) {
        // This cache switch is a static setting on ApiClientProvider, not one scoped to this call.
        ApiClientProvider.setCacheEnabled(false);
        Long tsLong = System.currentTimeMillis();
        String requestId = tsLong.toString() + "";
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getClientToken(clientId);
        enqueueWithRetry(call, ResponseType.ClientTokenResponse, callback);
    }

    /**
     * The array reply is mapped to a list of CCDetails.
     */
    @Override
    public void loadSavedCards(PaymentCallback<List<CCDetails>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getCCDetails();
        enqueueWithRetry(call, ResponseType.CCdetailsResponse, callback);
    }

    /**
     * Payment-client resubscriptionCheck call delivering MultiMessageResponse.
     */
    @Override
    public void submitPayment(JSONObject paymentResponse, PaymentCallback<MultiMessageResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paymentResponse.toString());
        Call call = retrofitManager.getPaymentRetrofit().create(PaymentAPI.class).resubscriptionCheck(body);
        enqueueWithRetry(call, ResponseType.MultipleMessagesResponse, callback);
    }

    /**
     * isDowngrade and packageUsageType pass straight to the API; the reply is converted to
     * PackageGeneric.
     */
    @Override
    public void loadPackageInfo(String packageID, boolean isDowngrade, String packageUsageType, PaymentCallback<PackageGeneric> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesForUpgradeDowngrade(packageID, isDowngrade, packageUsageType);
        Logger2.error(logTag, "package Generic request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PackageGenericResponse, callback);
    }

    /**
     * The array reply is mapped to ActivePackagesResponse items.
     */
    @Override
    public void loadActivePackages(PaymentCallback<List<ActivePackagesResponse>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getActivePackages();
        enqueueWithRetry(call, ResponseType.ActivePackagesResponse, callback);
    }

    /**
     * Both getPackagesWithContent overloads use PaymentContentResponse, an array mapped to
     * PackagesV2.
     */
    @Override
    public void loadAllPackages(PaymentCallback<List<PackagesV2>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesWithContent();
        Logger2.error(logTag, "payment request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PaymentContentResponse, callback);
    }

    /**
     * Paged variant; page, perPage and generic reach the API unchanged.
     */
    @Override
    public void loadPackages(int page, int perPage, String generic, PaymentCallback<List<PackagesV2>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesWithContent(page, perPage, generic);
        Logger2.error(logTag, "payment request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PaymentContentResponse, callback);
    }

    /**
     * Sends subId and reason through getPaymentStatus; the caller gets only the reply's "message"
     * string.
     */
    @Override
    public void cancelSubscription(String subId, String reason, PaymentCallback<String> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPaymentStatus(subId, reason);
        enqueueWithRetry(call, ResponseType.ServermessageResponse, callback);
    }

    /**
     * Posts orderId and gatewayCode to confirmOrder. Only the reply's "message" string is
     * delivered.
     */
    @Override
    public void confirmOrder(String orderId, String gatewayCode, PaymentCallback<String> callback) {
        JSONObject cmdJsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of adding it, so a null
            // orderId or gatewayCode is simply absent from the body.
            cmdJsonObject.put("orderId", orderId);
            cmdJsonObject.put("gatewayCode", gatewayCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cmdJsonObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).confirmOrder(body);
        enqueueWithRetry(call, ResponseType.ServermessageResponse, callback);
    }

    /**
     * Filtered by type and package id, with the same array conversion to PackagesV2.
     */
    @Override
    public void loadPackagesByType(String type, int packageID, PaymentCallback<List<PackagesV2>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesForContentWithContent(type, packageID);
        Logger2.error(logTag, "payment request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PaymentContentResponse, callback);
    }

    /**
     * The object reply becomes CancelReasons.
     */
    @Override
    public void loadCancelReasons(PaymentCallback<CancelReasons> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getCancelSubReasonsList();
        enqueueWithRetry(call, ResponseType.cancelSubscriptionReasonsResponse, callback);
    }

    /**
     * Arguments reach the API in the order type, pID, page, generic, perPage, which differs from
     * loadPackages' page, perPage, generic.
     */
    @Override
    public void loadPackagesFiltered(String type, int pID, int page, String generic, int perPage, PaymentCallback<List<PackagesV2>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPackagesForContentWithContent(type, pID, page, generic, perPage);
        Logger2.error(logTag, "payment request url : " + call.request().url());
        enqueueWithRetry(call, ResponseType.PaymentContentResponse, callback);
    }

    /**
     * Per-client card list, converted like loadSavedCards.
     */
    @Override
    public void loadCardDetails(String clientId, PaymentCallback<List<CCDetails>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getCCDetails(clientId);
        enqueueWithRetry(call, ResponseType.CCdetailsResponse, callback);
    }

    /**
     * Gift purchase with the receiver_mobile and packages keys; GiftPackResponse converts the
     * reply to OrderIdResponse.
     */
    @Override
    public void createOrder(String receiverMob, String packageID, PaymentCallback<OrderIdResponse> callback) {
        JSONObject cmdJsonObject = new JSONObject();
        try {
            cmdJsonObject.put("receiver_mobile", receiverMob);
            // packageID goes in as a single string value, not as an array.
            cmdJsonObject.put("packages", packageID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error(logTag, "updatpwd object : " + cmdJsonObject.toString());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cmdJsonObject.toString());
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).giftPack(body);
        enqueueWithRetry(call, ResponseType.GiftPackResponse, callback);


    }

    /**
     * Calls getCancelSubscriptionToken and delivers only its "token" string.
     */
    @Override
    public void loadPaymentConfig(PaymentCallback<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getCancelSubscriptionToken();
        enqueueWithRetry(call, ResponseType.ClientTokenResponse, callback);
    }
    /**
     * The paged array reply is mapped to TransactionHistory items.
     */
    @Override
    public void loadTransactionHistory(int page, int perPage, PaymentCallback<List<TransactionHistory>> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getTransactionHistory(page, perPage);
        enqueueWithRetry(call, ResponseType.TransactionHistoryResponse, callback);
    }

    /**
     * generic is forwarded as is; the reply becomes PayBillDetails.
     */
    @Override
    public void loadBillDetails(String generic, PaymentCallback<PayBillDetails> callback) {
        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getPayBillDetails(generic);
        enqueueWithRetry(call, ResponseType.PayBillDetailsResponse, callback);
    }

    /**
     * Picks the agreement call when isAgreement is true and the execute call otherwise; both
     * deliver only the reply's "message" string.
     */
    @Override
    public void redeemVoucher(String paymentId, String payerId, String status, boolean isAgreement, PaymentCallback<String> callback) {
        JSONObject cmdObject = new JSONObject();
        try {
            cmdObject.put("paymentId", paymentId);
            cmdObject.put("status", status);
            // PayerID is included only for the non-agreement call.
            if (!isAgreement) {
                cmdObject.put("PayerID", payerId);
            }
            // tenantCode is added only when session storage is present.
            if (sessionStorage != null) {
                cmdObject.put("tenantCode", sessionStorage.getTenantCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cmdObject.toString());
        Call call = isAgreement ? retrofitManager.getApiRetrofit().create(PaymentAPI.class).agreementPayPalPayment(body) : retrofitManager.getApiRetrofit().create(PaymentAPI.class).executePayPalPayment(body);
        enqueueWithRetry(call, ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void loadOrderDetails(Long packageID, String couponCode, String subId, PaymentCallback<DisplayMessage> callback) {
        // Connectivity is checked before the arguments, so an offline call with a null packageID
        // reports error_checkinternet.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // packageID is tested first, so with both null the message is error_nopackids. subId is
        // not checked and may be null.
        if (packageID == null || couponCode == null) {
            Error error = new Error();
            error.setCode(1);
            if (packageID == null) {
                error.setMessage(context.getResources().getString(ResourceIds.error_nopackids));
            } else if (couponCode == null) {
                error.setMessage(context.getResources().getString(ResourceIds.error_nocoupon));
            }
            callback.onError(error);
            return;
        }

        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).addOnCancelSubscription(packageID, couponCode, subId);
        enqueueWithRetry(call, ResponseType.DisplayMessagesResponse, callback);
    }

    /**
     * The object reply becomes AddOnPackages.
     */
    @Override
    public void loadAddOnPackages(Integer packageId, PaymentCallback<AddOnPackages> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        Call call = retrofitManager.getApiRetrofit().create(PaymentAPI.class).getAddOnPackages(packageId);
        enqueueWithRetry(call, ResponseType.addOnPackageResponse, callback);
    }

    /**
     * Wipes the stored user, sid and session info, disables cache and drops the Retrofit clients,
     * then requests a new session from StatusClientAPI. callback.onSuccess runs only after the new
     * sid and session JSON have been stored.
     */
    public void generateSession(StatusManager.Callback2<SessionInfo> callback) {
        Logger2.error(logTag, "box id : " + sessionStorage.getDeviceId());
        Logger2.error(logTag, "deviceType : " + Integer.toString(sessionStorage.getDeviceType()));

        // Clear the stored user and session before requesting a new one
        sessionStorage.setUser("");
        sessionStorage.setSid("");
        sessionStorage.setSessionInfo("");
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();

        // timeZone stays null when OttSdk has no instance and is then passed as null.
        String timeZone = null;
        if(OttSdk.getInstance() != null){
            timeZone = OttSdk.getInstance().getTimeZoneId();
        }

        Call<SessionInfo> call = ApiClientProvider.getInstance(context).getApiRetrofit().create(StatusClientAPI.class).getSession(sessionStorage.getDeviceId(), Integer.toString(sessionStorage.getDeviceType()), sessionStorage.getTenantCode(), sessionStorage.getDeviceInfo(), sessionStorage.getProduct(), sessionStorage.getDefaultLocale(),timeZone);
        call.enqueue(new retrofit2.Callback<SessionInfo>() {
            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {
                // Success needs code 200 and a non-null body; a 200 with a null body falls through
                // to Error(200, message).
                if (response != null && response.code() == 200) {
                    SessionInfo sessionInfo = response.body();
                    if (sessionInfo != null) {
                        Logger2.error(logTag, "generate session : " + response.code());
                        Logger2.error(logTag, "generate session : " + response.toString());
                        // The sid and the full session JSON are saved before syncSessionProfile
                        // and applyPreferredLanguage run.
                        sessionStorage.setSid(sessionInfo.getSession().getSessionId());
                        sessionStorage.setSessionInfo(new Gson().toJson(response.body()));
                        Logger2.error(logTag, "generate session : " + sessionStorage.toString());
                        // syncSessionProfile ignores its outcome; only applyPreferredLanguage
                        // completes the callback.
                        syncSessionProfile();
                        applyPreferredLanguage(callback, response.body());
                        return;
                    }
                }
                callback.onError(new Error(response.code(), response.message()));
            }

            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {
                // A transport failure on the session request gets the same timeout Error as the
                // payment callbacks.
                callback.onError(new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout)));
            }
        });
    }

    private void applyPreferredLanguage(StatusManager.Callback2<SessionInfo> callback, SessionInfo sessionInfo){
        // The language list comes from OttSdk's session store, not from this.sessionStorage.
        String preferedLanguage = OttSdk.getInstance().getSessionStore().getUserLanguages();
        Logger2.error(logTag,"SDK prefered Language  : " + preferedLanguage);
        // Only a single language is sent; the session is delivered whatever the outcome
        if(preferedLanguage != null && preferedLanguage.length() >= 1 && !preferedLanguage.contains(",")){
            // For example "en" triggers checkEmail, while "en,fr" or an empty string go straight
            // to onSuccess.
            OttSdk.getInstance().getServiceManager().checkEmail(preferedLanguage, new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String data) {
                    callback.onSuccess(sessionInfo);
                }

                @Override
                public void onError(Error error) {
                    callback.onSuccess(sessionInfo);
                }
            });
        }else{
            callback.onSuccess(sessionInfo);
        }
    }

    /**
     * Sends the stored default locale through resetDevice and ignores both outcomes; a null locale
     * skips the call.
     */
    private void syncSessionProfile(){
        String locale = OttSdk.getInstance().getSessionStore().getDefaultLocale();
        if(locale == null){
            return;
        }

        OttSdk.getInstance().getServiceManager().resetDevice(locale, new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * The single send path for the payment operations. Offline, it yields Error code 1 with
     * error_checkinternet; otherwise a clone of call is enqueued with a RetrofitCallback. Cloning
     * leaves the caller's call unexecuted, which is why callers can log call.request() beforehand.
     */
    private <T, U> void enqueueWithRetry(Call<T> call, ResponseType responseType, PaymentCallback<U> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        Call<T> newRequest = call.clone();
        newRequest.enqueue(createRetrofitCallback(responseType, callback));
    }

    @NonNull
    private <T, U> retrofit2.Callback<T> createRetrofitCallback(ResponseType responseType, PaymentCallback<U> callback) {
        // RetrofitCallback is created raw, so its U matches the caller's PaymentCallback only
        // through an unchecked assignment.
        return new RetrofitCallback(this, responseType, callback);
    }

    @NonNull
    <T, U> Callback createOkHttpCallback(ResponseType responseType, PaymentCallback<U> callback) {
        return new OkHttpCallback(this, responseType, callback);
    }

}
