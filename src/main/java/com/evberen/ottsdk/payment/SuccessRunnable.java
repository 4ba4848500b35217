/*
 * Finishes a successful OkHttp reply on the main thread. OkHttpCallback posts it with the already
 * parsed JSON when the reply arrived off the main thread. run() maps that value to the model class
 * chosen by the outer responseType and hands it to the outer payment callback, mirroring the
 * inline table in OkHttpCallback. Only the conversion and delivery are deferred; the body was
 * parsed before the post.
 */
package com.evberen.ottsdk.payment;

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
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.model.payments.RedeemStatus;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttpCallback creates this class raw, so the (U) casts are unchecked and a type mismatch
 * surfaces only where the caller uses the value.
 */
class SuccessRunnable<T, U> implements Runnable{
    /**
     * Source of responseType, context and the payment callback.
     */
    final OkHttpCallback outer;
    /**
     * A JSONArray for list types and a JSONObject for the others; never an Error, since
     * OkHttpCallback routes errors through ErrorRunnable.
     */
    final Object parsed;

    SuccessRunnable(OkHttpCallback outer, Object parsed) {
        this.outer = outer;
        this.parsed = parsed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // There is no default, so a responseType without a case gets no callback at all; this
        // table must be kept in step with OkHttpCallback's inline one.
        switch (this.outer.responseType) {
            case PaymentResponse:
                // toObjectList maps each element of the array to Packages.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObjectList((JSONArray) parsed, Packages.class));
                break;
            case PaymentContentResponse:
                // Content package lists use PackagesV2.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObjectList((JSONArray) parsed, PackagesV2.class));
                break;
            case TransactionHistoryResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObjectList((JSONArray) parsed, TransactionHistory.class));
                break;
            case PaymentOrderResponse:
            case GiftPackResponse:
                // Order and gift replies both become OrderIdResponse.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderIdResponse.class));
                break;
            case ActivePackagesResponse:
                // Active packages arrive as an array as well.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObjectList((JSONArray) parsed, ActivePackagesResponse.class));
                break;
            case CellulantPackDetailsResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, CellulantPackageDetails.class));
                break;
            case PaymentOrderSummaryResponse:
                // The order summary object becomes OrderSummaryResponse.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderSummaryResponse.class));
                break;
            case ServermessageResponse:
                try {
                    // Only "message" is delivered. A missing key is reported through onError.
                    this.outer.callback.onSuccess((U) ((JSONObject) parsed).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The code is the literal 200 because this runnable is only posted for 200
                    // replies; the message is the JSONException text.
                    this.outer.callback.onError(new Error(200, e.getMessage()));
                }
                break;
            case PaymentStatusResponse:
                // The order status object becomes OrderStatusResponse.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderStatusResponse.class));
                break;
            case PackageGenericResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, PackageGeneric.class));
                break;
            case DisplayMessagesResponse:
                // Display messages map to DisplayMessage.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, DisplayMessage.class));
                break;
            case ClientTokenResponse:
                try {
                    // Only "token" is delivered; a missing key becomes Error(200, exception text).
                    this.outer.callback.onSuccess((U) ((JSONObject) parsed).getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.outer.callback.onError(new Error(200, e.getMessage()));
                }
                break;
            case CCdetailsResponse:
                // Card lists are arrays of CCDetails.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObjectList((JSONArray) parsed, CCDetails.class));
                break;
            case EncryptedPaymentOrderIdResponse:
                // Decrypted order replies convert like plain ones.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderIdResponse.class));
                break;
            case UpdateCCDetailsResponse:
                // Card update replies become CCInfo.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, CCInfo.class));
                break;
            case ApplyCouponResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, AppliedCoupon.class));
                break;
            case MultipleMessagesResponse:
                // Replies with several messages become MultiMessageResponse.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, MultiMessageResponse.class));
                break;
            case RedeemVoucherResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, RedeemStatus.class));
                break;
            case PayBillDetailsResponse:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, PayBillDetails.class));
                break;
            case changePackage:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderIdResponse.class));
                break;
            case addOnPackageResponse:
                // Add-on package replies become AddOnPackages.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, AddOnPackages.class));
                break;
            case PackagePreInfo:
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, PackagePreInfo.class));
                break;
            case cancelSubscriptionReasonsResponse:
                // Cancel reason lists become CancelReasons.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, CancelReasons.class));
                break;
            case EncryptedAddNewCardResponse:
                try {
                    // Delivers only "message" from the decrypted reply. A missing key is reported
                    // through onError.
                    this.outer.callback.onSuccess((U) ((JSONObject) parsed).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same literal 200 as the message case above.
                    this.outer.callback.onError(new Error(200, e.getMessage()));
                }
                break;
            case EncryptedChangePackage:
            case EncryptedUpgradePackage:
                // Both encrypted package changes yield OrderIdResponse once decrypted.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderIdResponse.class));
                break;
            case UpgradePackage:
            case DowngradePackage:
                // Upgrade and downgrade replies both yield OrderIdResponse.
                this.outer.callback.onSuccess((U) ResponseParser.getInstance(outer.manager.context).toObject((JSONObject) parsed, OrderIdResponse.class));
                break;
        }
    }
}
