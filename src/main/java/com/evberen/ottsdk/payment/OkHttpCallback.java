/*
 * Handles replies to requests that are replayed after a session regeneration.
 * PaymentManagerImpl.createOkHttpCallback builds this class, and the two session-retry callbacks
 * enqueue it on a raw OkHttp call. Because OkHttp runs these methods on its own threads, results
 * reach the payment callback on the main thread: directly when already there, or through
 * ErrorRunnable, SuccessRunnable, HttpErrorRunnable or TimeoutRunnable posted to a main-looper
 * Handler. A 200 body is first turned into an Error, JSONArray or JSONObject according to
 * responseType, then converted to the model class the caller expects. A 401 in the body clears the
 * user, regenerates the session and replays the request through this same class again.
 */
package com.evberen.ottsdk.payment;

import android.os.Handler;
import android.os.Looper;

import com.evberen.ottsdk.enums.ResponseType;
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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * U is the result type the payment callback receives, and the (U) casts are unchecked.
 * responseType must therefore name a conversion that produces that type, e.g. CCdetailsResponse
 * with PaymentCallback<List<CCDetails>>. A mismatch only fails where the caller uses the value.
 */
class OkHttpCallback<T, U> implements Callback {
    /**
     * Supplies the context for ResponseParser, the log tag, session storage, the 401 listener and
     * generateSession.
     */
    final PaymentManagerImpl manager;
    /**
     * Selects both the parser applied to the body and the model class it is converted to.
     */
    final ResponseType responseType;
    /**
     * Result target; it is also read by the posted Runnables so they can report on the main
     * thread.
     */
    final PaymentService.PaymentCallback<U> callback;

    OkHttpCallback(PaymentManagerImpl manager, ResponseType responseType, PaymentService.PaymentCallback<U> callback) {
        this.manager = manager;
        this.responseType = responseType;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.error(manager.logTag, "on failure : " + e.getMessage());
        // A connection or I/O failure has no HTTP reply. The exception text only goes to the log,
        // and the caller gets the same timeout Error as RetrofitCallback.onFailure, delivered on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new TimeoutRunnable(this));
    }

    /**
     * Only 200 replies are parsed; any other code is reported as an HTTP error without reading the
     * body.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger2.error(manager.logTag, "code:" + response.code());
        if (response.code() == 200) {
            Object tag = null;
            // string() consumes the body, so it is read once here and the same text is reused by
            // whichever parse branch runs.
            String inputString = response.body().string();
            // Picks the parser. Each type's conversion below casts to JSONArray or JSONObject, so
            // a type moved between these groups must also have its cast changed. Types not named
            // here fall to default and are parsed as an object.
            switch (this.responseType) {
                case PaymentResponse:
                case ActivePackagesResponse:
                case PaymentContentResponse:
                case CCdetailsResponse:
                case TransactionHistoryResponse:
                    // List endpoints (packages, content packages, cards, transactions, active
                    // packages) are parsed as arrays.
                    tag = ResponseParser.getInstance(manager.context).parseArrayResponse(inputString);
                    break;
                case EncryptedPaymentOrderIdResponse:
                case UpdateCCDetailsResponse:
                case EncryptedAddNewCardResponse:
                case EncryptedChangePackage:
                case EncryptedUpgradePackage:
                    // Types whose requests carried a transformed body go through decryptOrParse.
                    // Unless it returns an Error, the conversions below cast its result to
                    // JSONObject.
                    tag = ResponseParser.getInstance(manager.context).decryptOrParse(inputString);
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
                    tag = ResponseParser.getInstance(manager.context).parseObjectResponse(inputString);
                    break;
            }

            // The parsers report a server-side failure by returning an Error instead of JSON, so a
            // 200 reply can still end in onError.
            if (tag instanceof Error) {
                Error error = (Error) tag;
                Logger2.error(manager.logTag, "Error code:" + error.getCode());
                if (error.getCode() == 401) {
                    // Session expired: regenerate it, then replay the request
                    if (manager.sessionStorage.getUser() != null) {
                        // When a user is stored, it is cleared and errorListener, if set, hears
                        // about the 401 before the replay. With no listener, the user is only
                        // cleared.
                        Logger2.debug(manager.logTag, "#getCallback#LoggedInUser");
                        manager.sessionStorage.setUser("");
                        if (manager.errorListener != null) {
                            manager.errorListener.onError(error);
                        }
                    }
                    // Cache is disabled and the cached Retrofit clients are dropped before
                    // generateSession, which repeats both steps and also clears the user, sid and
                    // session info.
                    ApiClientProvider.setCacheEnabled(false);
                    manager.retrofitManager.clearRetrofitClients();
                    // The retry callback keeps this instance and the original call, and on a new
                    // session it replays call.request() with a new OkHttpCallback. A replay that
                    // again gets 401 comes back through this branch.
                    manager.generateSession(new OkHttpSessionRetryCallback(this, call));
                } else {
                    // Callbacks are delivered on the main thread
                    if(Looper.myLooper() == Looper.getMainLooper()){
                        Logger2.error(manager.logTag, "Current thread is Main thread");
                        this.callback.onError((Error) tag);
                    }else{
                        // Off the main thread, the Error is wrapped in ErrorRunnable and posted,
                        // so delivery happens after this method returns.
                        new Handler(Looper.getMainLooper()).post(new ErrorRunnable(this, tag));
                    }
                }
            } else {
                Logger2.error(manager.logTag, "Not Error Instance");
                // The same thread test applies to successful replies: on the main thread the
                // conversion runs inline, otherwise SuccessRunnable repeats it after the post.
                if(Looper.myLooper() == Looper.getMainLooper()){
                    Logger2.error(manager.logTag, "Current thread is Main thread");
                    // Conversion table. It has no default, so a ResponseType without a case here
                    // calls neither onSuccess nor onError. SuccessRunnable holds a parallel table
                    // that must change along with this one.
                    switch (this.responseType) {
                        case PaymentResponse:
                            // toObjectList maps each array element to Packages, and the list is
                            // then handed over as U without a checked cast.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, Packages.class));
                            break;
                        case PaymentContentResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, PackagesV2.class));
                            break;
                        case TransactionHistoryResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, TransactionHistory.class));
                            break;
                        case PaymentOrderResponse:
                        case GiftPackResponse:
                            // Order creation and gift purchase replies share OrderIdResponse.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                            break;
                        case ActivePackagesResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, ActivePackagesResponse.class));
                            break;
                        case CellulantPackDetailsResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CellulantPackageDetails.class));
                            break;
                        case PaymentOrderSummaryResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderSummaryResponse.class));
                            break;
                        // Only "message" is delivered. A missing key is reported through
                        // onError.
                        case ServermessageResponse:
                            try {
                                this.callback.onSuccess((U) ((JSONObject) tag).getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This branch only runs for code 200, so the Error carries 200
                                // with the JSONException text, the same pair SuccessRunnable
                                // builds.
                                this.callback.onError(new Error(response.code(), e.getMessage()));
                            }
                            break;
                        case PaymentStatusResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderStatusResponse.class));
                            break;
                        case PackageGenericResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackageGeneric.class));
                            break;
                        case DisplayMessagesResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, DisplayMessage.class));
                            break;
                        case ClientTokenResponse:
                            try {
                                // Only the "token" string is delivered; a missing key becomes
                                // Error(200, exception text).
                                this.callback.onSuccess((U) ((JSONObject) tag).getString("token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                this.callback.onError(new Error(response.code(), e.getMessage()));
                            }
                            break;
                        case CCdetailsResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObjectList((JSONArray) tag, CCDetails.class));
                            break;
                        case EncryptedPaymentOrderIdResponse:
                            // After decryptOrParse, the order reply converts exactly like the
                            // unencrypted PaymentOrderResponse.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                            break;
                        case UpdateCCDetailsResponse:
                            // Card update replies become CCInfo.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CCInfo.class));
                            break;
                        case ApplyCouponResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, AppliedCoupon.class));
                            break;
                        case MultipleMessagesResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, MultiMessageResponse.class));
                            break;
                        case RedeemVoucherResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, RedeemStatus.class));
                            break;
                        case PayBillDetailsResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PayBillDetails.class));
                            break;
                        case changePackage:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                            break;
                        case addOnPackageResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, AddOnPackages.class));
                            break;
                        case PackagePreInfo:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackagePreInfo.class));
                            break;
                        case cancelSubscriptionReasonsResponse:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, CancelReasons.class));
                            break;
                        case EncryptedChangePackage:
                        case EncryptedUpgradePackage:
                            // The encrypted package changes, changePackage, and
                            // UpgradePackage/DowngradePackage all yield OrderIdResponse.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                            break;
                        case EncryptedAddNewCardResponse:

                            try {
                                // Only the decrypted reply's "message" string is delivered; a
                                // missing key becomes Error(200, exception text).
                                this.callback.onSuccess((U) ((JSONObject) tag).getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                this.callback.onError(new Error(response.code(), e.getMessage()));
                            }
                            break;
                        case UpgradePackage:
                        case DowngradePackage:
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, OrderIdResponse.class));
                            break;
                        case PackagesUpgradeDownGrade:
                            // This is the only type converted to PackagesV3.
                            this.callback.onSuccess((U) ResponseParser.getInstance(manager.context).toObject((JSONObject) tag, PackagesV3.class));
                            break;
                    }
                }else{
                    Logger2.error(manager.logTag, "Current thread is Not Main thread");
                    // The parsed JSON is handed over unconverted, and SuccessRunnable performs the
                    // model mapping once on the main thread.
                    new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this, tag));
                }

            }
        } else {
            // The body is closed unread because HttpErrorRunnable needs only the status code and
            // message; e.g. a 503 reply reaches onError as Error(503, status message).
            response.close();
            new Handler(Looper.getMainLooper()).post(new HttpErrorRunnable(this, response));
        }
    }
}
