/*
 * Declares the asynchronous payment and subscription operations: package and add-on listings,
 * orders, coupons and vouchers, saved cards, payment submission and cancellation. Every method
 * returns void and takes a PaymentCallback as its last argument. Its onSuccess receives the typed
 * result and its onError a model Error. Many operations take a caller-built org.json JSONObject
 * payload, so the fields of that payload are agreed between caller and implementation rather than
 * fixed by these signatures. The interface enforces no order of calls.
 */
package com.evberen.ottsdk.payment;

import com.evberen.ottsdk.model.PackagePreInfo;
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
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import java.util.List;

import org.json.JSONObject;

public interface PaymentService {

    /**
     * Results are paged by pageNum and pageSize, as in loadPackages and loadPackagesFiltered;
     * loadAllPackages takes no paging arguments.
     */
    void loadTransactionHistory(int pageNum, int pageSize, PaymentCallback<List<TransactionHistory>> cb);

    void loadPackages(int pageNum, int pageSize, String locale, PaymentCallback<List<PackagesV2>> cb);

    void loadAllPackages(PaymentCallback<List<PackagesV2>> cb);

    /**
     * productId is a boxed Integer here, whose type admits null. loadPackagesFiltered and
     * loadPackageInfo take product ids as String instead, so callers convert per method.
     */
    void loadAddOnPackages(Integer productId, PaymentCallback<AddOnPackages> cb);

    /**
     * The order id is a Long here, but a String in loadOrderStatus and confirmOrder.
     */
    void loadOrderDetails(Long orderId, String msisdn, String productId,
                          PaymentCallback<DisplayMessage> cb);

    void loadPackagesFiltered(String productId, int pageNum, int pageSize,
                              String planId, int sortBy, PaymentCallback<List<PackagesV2>> cb);

    void loadPackagesByType(String filter, int sortBy, PaymentCallback<List<PackagesV2>> cb);

    void loadBillDetails(String billNo, PaymentCallback<PayBillDetails> cb);

    void createOrder(String orderType, String locale, PaymentCallback<OrderIdResponse> cb);

    void redeemVoucher(String couponCode, String msisdn, String startDate, boolean autoRenew,
                       PaymentCallback<String> cb);

    void loadPackageInfo(String productId, boolean cdnEnabled,
                         String countryIsd, PaymentCallback<PackageGeneric> cb);

    /**
     * This takes several product ids as a List of Long, so one call covers many products with a
     * single coupon code.
     */
    void applyCoupon2(List<Long> productIds, String couponCode, PaymentCallback<AppliedCoupon> cb);

    /**
     * submitPaymentRequest delivers a plain String. submitPayment, submitWalletPayment and
     * submitNetBankingPayment all deliver a MultiMessageResponse instead.
     */
    void submitPaymentRequest(JSONObject payload, PaymentCallback<String> cb);

    void loadCancelReasons(PaymentCallback<CancelReasons> cb);

    void loadOrderStatus(String orderId, PaymentCallback<OrderStatusResponse> cb);

    void cancelSubscription(String accountId, String pfxCode, PaymentCallback<String> cb);

    void confirmOrder(String orderId, String gatewayCode, PaymentCallback<String> cb);

    void submitPayment(JSONObject payload, PaymentCallback<MultiMessageResponse> cb);

    void loadPaymentConfig(PaymentCallback<String> cb);

    void loadCardDetails(String accountCodeOrOverride, PaymentCallback<List<CCDetails>> cb);

    void loadPackageFeature(String packageCode, String locale, PaymentCallback<PackageGeneric> cb);

    /**
     * createCardOrder, createWalletOrder, createSubscriptionOrder and createUpiOrder all build
     * from a JSONObject payload and deliver an OrderIdResponse. createOrder delivers the same type
     * from typed arguments.
     */
    void createCardOrder(JSONObject payload, PaymentCallback<OrderIdResponse> cb);

    void loadActivePackages(PaymentCallback<List<ActivePackagesResponse>> cb);

    void deleteCard2(String lastFourDigits, PaymentCallback<String> cb);

    void submitWalletPayment(JSONObject payload, PaymentCallback<MultiMessageResponse> cb);

    void loadSavedCards(PaymentCallback<List<CCDetails>> cb);

    void createWalletOrder(JSONObject payload, PaymentCallback<OrderIdResponse> cb);

    void addCard2(JSONObject payload, PaymentCallback<CCInfo> cb);

    void submitNetBankingPayment(JSONObject payload, PaymentCallback<MultiMessageResponse> cb);

    void createSubscriptionOrder(JSONObject payload, PaymentCallback<OrderIdResponse> cb);

    void createUpiOrder(JSONObject payload, PaymentCallback<OrderIdResponse> cb);

    void loadPackagePreInfo(JSONObject payload, PaymentCallback<PackagePreInfo> cb);

    /**
     * This mirrors ContentService.ContentCallback. Error is fully qualified so it does not resolve
     * to java.lang.Error.
     */
    interface PaymentCallback<T> {
        void onSuccess(T data);
        void onError(com.evberen.ottsdk.model.Error error);
    }
}
