/*
 * Exercises PaymentService against the test backend, with a user signed in by signIn before every
 * test. Each call goes through ok, which hands the service a callback, waits for its Outcome and
 * fails the test on any error. The tests list plans, read plan features, create wallet orders
 * through order, mark them paid on the backend, and then read status, active packages and history,
 * or cancel and resubscribe. An order must be marked paid before the status, active-package and
 * history checks can pass.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.CancelReasons;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.payments.packagefeature.PackageGeneric;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

/** Plans, orders and subscriptions through PaymentService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends BackendTestBase {

    /**
     * Set by signIn before each test and used by every ok call in the tests.
     */
    private PaymentService ps;

    /** The call's value; fails the test on an error. */
    <T> T ok(Consumer<PaymentService.PaymentCallback<T>> call) {
        // The callback from pay(out) stores the call's value or error in out.
        Outcome<T> out = new Outcome<>();
        call.accept(pay(out));
        // Blocks until the callback has fired, so value and error are final when read below.
        out.await();
        // Written as assertEquals against null so a failure prints the Error that came back.
        assertEquals(null, out.error);
        return out.value;
    }

    /** A signed-in user, as after sign-up and the sign-in screen (SignInFragment). */
    @Before
    public void signIn() {
        OttSdk sdk = started();
        ps = sdk.getContentService();
        UserService users = sdk.getServiceManager();
        Outcome<User> out = new Outcome<>();
        // Sign-up for this address ends in an error here; only its completion is awaited, so it
        // finishes before the login starts.
        users.updateUser("pat@example.com", "secret1", null, AccountTest.to(out));
        out.awaitError();
        Outcome<User> in = new Outcome<>();
        users.loginRemembered("pat@example.com", "secret1", false, AccountTest.to(in));
        // A non-null user is the only proof that sign-in succeeded; later tests rely on this
        // session.
        assertNotNull(in.await());
    }

    /** An order as OrderSummaryFragment.createOrder makes it. */
    private String order(String packages, String gateway) throws Exception {
        // The same body keys the order screen sends: the package ids and the gateway code.
        JSONObject body = new JSONObject().put("packages", packages).put("gateway", gateway);
        OrderIdResponse r = ok(c -> ps.createWalletOrder(body, c));
        // The order reply must carry the gateway parameters, not just an id.
        assertNotNull(r.getTargetParams().getMsg1());
        return r.getOrderId();
    }

    @Test
    public void packagesListPlansAndTheirGateways() {
        // The backend data holds three plans: Basic comes first at 6.99, and braintree is its
        // first gateway.
        List<PackagesV2> plans = ok(c -> ps.loadPackages(0, 20, null, c));
        assertEquals(3, plans.size());
        assertEquals("Basic", plans.get(0).getPackageInfo().getMaster().getName());
        assertEquals(6.99, plans.get(0).getPackageInfo().getPackages().get(0).getSalePrice(), 0);
        assertEquals("braintree", plans.get(0).getSupportedPaymentGateways().get(0).getCode());

        // Filtering by the channel path leaves only the plan that carries that channel.
        List<PackagesV2> filtered = ok(c -> ps.loadPackagesFiltered("channel/mystery-theatre", 0, 0, null, 20, c));
        assertEquals(1, filtered.size());
        assertEquals("Premium", filtered.get(0).getPackageInfo().getMaster().getName());
    }

    @Test
    public void planSelectionShowsFeaturesAndGateways() {
        // The reply gives the default duration "M", the feature list and three packages, and the
        // third package's second gateway is paypal.
        PackageGeneric g = ok(c -> ps.loadPackageFeature("true", "", c));
        assertEquals("M", g.getDefaultDuration());
        assertEquals("concurrentScreens", g.getFeatures().get(0).getCode());
        assertEquals(3, g.getPackageResponse().size());
        assertEquals("paypal", g.getPackageResponse().get(2).getSupportedGateway().get(1).getCode());
    }

    @Test
    public void paidOrderShowsInActivePackagesAndHistory() throws Exception {
        String id = order("201", "paypal");
        backend.payments.markPaid(id);
        // The explicit type witness is needed because a chained getter gives ok no target type, so
        // T would otherwise be Object; "S" is the status after markPaid.
        assertEquals("S", this.<OrderStatusResponse>ok(c -> ps.loadOrderStatus(id, c)).getStatus());
        // The paid order shows as the only active package and carries the same order id.
        List<ActivePackagesResponse> active = ok(c -> ps.loadActivePackages(c));
        assertEquals(1, active.size());
        assertEquals("Classic Monthly", active.get(0).getName());
        assertEquals(id, active.get(0).getOrderId());
        List<TransactionHistory> history = ok(c -> ps.loadTransactionHistory(0, 30, c));
        // The newest history entry holds this order's total of 8.99.
        assertEquals(8.99, history.get(0).getTotalAmount(), 0);
        List<PackagesV2> plans = ok(c -> ps.loadPackages(0, 20, null, c));
        // The plan list now marks the second plan's first package as subscribed.
        assertTrue(plans.get(1).getPackageInfo().getPackages().get(0).getIsSubscribed());
    }

    @Test
    public void cancelThenResubscribe() throws Exception {
        String id = order("301", "braintree");
        backend.payments.markPaid(id);
        // The first cancelling reason the backend offers is the one passed to the cancel call
        // below.
        String reason = this.<CancelReasons>ok(c -> ps.loadCancelReasons(c)).getCancellingReasons().get(0);
        assertFalse(this.<String>ok(c -> ps.loadPaymentConfig(c)).isEmpty());
        // loadOrderDetails with the package id, gateway and reason cancels the subscription, so
        // the active package then shows as unsubscribed and offers resubscribe.
        assertNotNull(this.<DisplayMessage>ok(c -> ps.loadOrderDetails(301L, "braintree", reason, c)).getDisplayMessage1());
        ActivePackagesResponse cancelled = this.<List<ActivePackagesResponse>>ok(c -> ps.loadActivePackages(c)).get(0);
        assertTrue(cancelled.getIsUnSubscribed() && cancelled.getShowResubscribe());

        JSONObject check = new JSONObject().put("order_id", id);
        // Submitting the order id alone asks for confirmation and does not pay.
        assertEquals("confirm", this.<MultiMessageResponse>ok(c -> ps.submitPayment(check, c)).getType());
        JSONObject again = new JSONObject().put("gateway", "braintree").put("order_id", id);
        // Paying again through the net-banking call with gateway and order id resubscribes, which
        // clears the unsubscribed flag.
        assertNotNull(this.<MultiMessageResponse>ok(c -> ps.submitNetBankingPayment(again, c)).getMessage1());
        assertFalse(this.<List<ActivePackagesResponse>>ok(c -> ps.loadActivePackages(c)).get(0).getIsUnSubscribed());
    }
}
