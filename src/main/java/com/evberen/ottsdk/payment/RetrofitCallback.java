/*
 * Handles first-attempt replies for requests that PaymentManagerImpl sends through
 * enqueueWithRetry. A 200 reply is parsed by responseType into an Error, JSONArray or JSONObject,
 * then mapped to the model type the PaymentCallback expects; non-200 codes and transport failures
 * become Error objects. A 401 reported in the body triggers generateSession, after which
 * RetrofitSessionRetryCallback replays the request through OkHttpCallback, so any later reply for
 * that request is handled there. Unlike OkHttpCallback, it calls the payment callback directly,
 * without a main-thread check or Handler post.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PackagePreInfo;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AddOnPackages;
import com.evberen.ottsdk.model.payments.AppliedCoupon;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.model.payments.CCInfo;
import com.evberen.ottsdk.model.payments.CancelReasons;
import com.evberen.ottsdk.model.payments.CellulantPackageDetails;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.OrderSummaryResponse;
import com.evberen.ottsdk.model.payments.Packages;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.PackagesV3;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.payments.RedeemStatus;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Same generic contract as OkHttpCallback: U must match what responseType converts to, because the
 * (U) casts are unchecked.
 */
class RetrofitCallback<T, U> implements retrofit2.Callback<T> {
    final PaymentManagerImpl manager;
    final ResponseType responseType;
    final PaymentService.PaymentCallback<U> callback;

    RetrofitCallback(PaymentManagerImpl manager, ResponseType responseType, PaymentService.PaymentCallback<U> callback) {
        this.manager = manager;
        this.responseType = responseType;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger2.error(manager.logTag, "on failure : " + t.getMessage());
        // Any Throwable, whatever its cause, is reported as the timeout Error with code
        // SessionKeys.defaultLimit; the real message only reaches the log.
        callback.onError(new Error(SessionKeys.defaultLimit, manager.context.getResources().getString(ResourceIds.error_timeout)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<T> call, Response<T> response) {
        Logger2.error(manager.logTag, "code:" + response.code());
        // Only code 200 reaches parsing; other codes go to the final else.
        if (response.code() == 200) {
            Object tag = null;
            // Picks the parser. The parsed text is response.body().toString(), so it depends on
            // how the converter-built body object renders itself.
            switch (this.responseType) {
                case PaymentResponse:
                case ActivePackagesResponse:
                case TransactionHistoryResponse:
                case PaymentContentResponse:
                case CCdetailsResponse:
                    // List endpoints yield a JSONArray, which the matching cases below cast.
                    tag = ResponseParser.getInstance(manager.context).parseArrayResponse(response.body().toString());
                    break;
                case EncryptedPaymentOrderIdResponse:
                case UpdateCCDetailsResponse:
                case EncryptedAddNewCardResponse:
                case EncryptedChangePackage:
                case EncryptedUpgradePackage:
                    // Replies to transformed requests pass through decryptOrParse before the
                    // object conversions.
                    tag = ResponseParser.getInstance(manager.context).decryptOrParse(response.body().toString());
                    break;
                case PaymentOrderResponse:
                case ServermessageResponse:
                case GiftPackResponse:
                case PaymentOrderSummaryResponse:
                case PaymentStatusResponse:
                case PackageGenericResponse:
                case RedeemVoucherResponse:
                case PayBillDetailsResponse:
                case ClientTokenResponse:
                case PackagePreInfo:
                case MultipleMessagesResponse:
                case cancelSubscriptionReasonsResponse:
                case DisplayMessagesResponse:
                case PackagesUpgradeDownGrade:
                case ApplyCouponResponse:
                case changePackage:
                case addOnPackageResponse:
                case CellulantPackDetailsResponse:
                case UpgradePackage:
                case DowngradePackage:
                default:
                    // Every other type, including any not listed, is parsed as an object.
                    tag = ResponseParser.getInstance(manager.context).parseObjectResponse(response.body().toString());
                    break;
            }
            // An Error result means the server reported a failure inside a 200 body.
            if (tag instanceof Error) {
                Error error = (Error) tag;
                Logger2.error(manager.logTag, "Error code:" + error.getCode());
                if (error.getCode() == 401) {
                    // Session expired: regenerate it, then replay the request
                    if (manager.sessionStorage.getUser() != null) {
                        // With a stored user, the user is cleared and errorListener, when set, is
                        // told about the 401 before the session is regenerated.
                        Logger2.debug(manager.logTag, "#getCallback#LoggedInUser");
                        manager.sessionStorage.setUser("");
                        if (manager.errorListener != null) {
                            manager.errorListener.onError(error);
                        }
                    }
                    // generateSession repeats these two steps and also clears the stored user, sid
                    // and session info before requesting a new session.
                    ApiClientProvider.setCacheEnabled(false);
                    manager.retrofitManager.clearRetrofitClients();
                    // call is the original Retrofit call; its request is what gets replayed once
                    // the new session arrives.
                    manager.generateSession(new RetrofitSessionRetryCallback(this, call));
                } else {
                    // Other coded errors, e.g. a body parsed into Error(404, ...), go straight to
                    // the caller.
                    callback.onError((Error) tag);
                }
            } else {
                Logger2.error(manager.logTag, "Not Error Instance");
                // There is no default here, so a ResponseType with no case gets neither callback
                // method. A new type needs a case both here and in the OkHttp path.
                switch (this.responseType) {
                    case PaymentResponse:
                        // toObjectList converts each array element, and the list reaches the
                        // caller as U without a checked cast.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, Packages.class));
                        break;
                    case PaymentContentResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, PackagesV2.class));
                        break;
                    case TransactionHistoryResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, TransactionHistory.class));
                        break;
                    case PaymentOrderResponse:
                    case GiftPackResponse:
                        // Order and gift replies share OrderIdResponse.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                        break;
                    case ActivePackagesResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, ActivePackagesResponse.class));
                        break;
                    case CellulantPackDetailsResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CellulantPackageDetails.class));
                        break;
                    case PaymentOrderSummaryResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderSummaryResponse.class));
                        break;
                    // Only the "message" string is delivered. If the key is absent, the exception
                    // is printed and reported to the caller through onError.
                    case ServermessageResponse:
                        try {
                            callback.onSuccess((U) ((JSONObject) tag).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The code passed is response.code(), which is 200 in this branch.
                            callback.onError(new Error(response.code(), e.getMessage()));
                        }
                        break;
                    case PaymentStatusResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderStatusResponse.class));
                        break;
                    case PackageGenericResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackageGeneric.class));
                        break;
                    case DisplayMessagesResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, DisplayMessage.class));
                        break;
                    // Only the "token" string is delivered. A missing key is reported to the
                    // caller through onError.
                    case ClientTokenResponse:
                        try {
                            callback.onSuccess((U) ((JSONObject) tag).getString("token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Error(response.code(), e.getMessage()));
                        }
                        break;
                    case CCdetailsResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, CCDetails.class));
                        break;
                    case EncryptedPaymentOrderIdResponse:
                        // The decrypted order reply maps like the plain PaymentOrderResponse.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                        break;
                    case UpdateCCDetailsResponse:
                        // Card update replies become CCInfo.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CCInfo.class));
                        break;
                    case ApplyCouponResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, AppliedCoupon.class));
                        break;
                    case MultipleMessagesResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, MultiMessageResponse.class));
                        break;
                    case RedeemVoucherResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, RedeemStatus.class));
                        break;
                    case PayBillDetailsResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PayBillDetails.class));
                        break;
                    case changePackage:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                        break;
                    case addOnPackageResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, AddOnPackages.class));
                        break;
                    case PackagePreInfo:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackagePreInfo.class));
                        break;
                    case cancelSubscriptionReasonsResponse:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CancelReasons.class));
                        break;
                    case EncryptedChangePackage:
                    case EncryptedUpgradePackage:
                        // The package change flows (plain, encrypted, upgrade and downgrade) all
                        // return OrderIdResponse.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                        break;
                    // Delivers only "message". A missing key is reported through onError.
                    case EncryptedAddNewCardResponse:

                        try {
                            callback.onSuccess((U) ((JSONObject) tag).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new Error(response.code(), e.getMessage()));
                        }
                        break;
                    case UpgradePackage:
                    case DowngradePackage:
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                        break;
                    case PackagesUpgradeDownGrade:
                        // This is the only type converted to PackagesV3.
                        callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackagesV3.class));
                        break;
                }
            }
        } else {
            // HTTP failure: the status code and message become the Error, e.g. a 500 reply gives
            // Error(500, message).
            callback.onError(new Error(response.code(), response.message()));
        }

    }
}
