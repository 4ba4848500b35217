/*
 * Robolectric tests that walk a signed-in user through buying a plan. The routes start at the
 * packages screen or the plans screen and go on to the order summary, the gateway choice, PayPal's
 * web page, a card form, or an order that waits to be paid. orderSummary() and gateways() are the
 * two shared starts. Each opens LoadScreenActivity through the base class and asserts the fragment
 * it ends on, so a broken route fails there. Clicks wait a fixed settle time. advance() moves the
 * main looper's clock, so an unpaid order's delayed polling runs to its toast or to the success
 * screen without real waiting.
 */
package com.evberen.ott.fragments.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PaymentDetailsFragment;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the plans and packages screens to an order, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowsTest extends PaymentScreenTestBase {

    /** The packages screen (subscribe banner) with Basic Monthly chosen, on to the order summary. */
    private LoadScreenActivity orderSummary() {
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        clickText(a, "USD Basic Monthly");
        // Continue moves on only once a pack is chosen. Without one it only toasts, as
        // continueNeedsAPack shows.
        click(a, R.id.continue_button);
        assertTrue(current(a) instanceof OrderSummaryFragment);
        return a;
    }

    /** The plans screen, Basic chosen, on to the gateway choice. */
    private LoadScreenActivity gateways() {
        // The plans screen takes "account_payments" as navFrom and an empty paymentType, unlike
        // the change-plan screen opened with paymentChangePlan.
        LoadScreenActivity a = open(ScreenType.PAYMENTS, "account_payments", "paymentType", "");
        click(a, R.id.basic_button);
        click(a, R.id.continue_button);
        assertTrue(current(a) instanceof PaymentGatewayFragment);
        return a;
    }

    @Test
    public void plansAndPackagesAreListed() {
        LoadScreenActivity plans = open(ScreenType.PAYMENTS, "account_payments", "paymentType", "");
        assertTrue(texts(plans).containsAll(java.util.Arrays.asList("Choose your plan", "Basic", "Classic", "Premium", "Screens at the same time")));
        LoadScreenActivity packages = open(ScreenType.PACKAGES_MAIN, "button");
        assertTrue(texts(packages).contains("USD Basic Monthly"));
        backend.clientCountry = "KE"; // adds the Mobile plan, which has no annual package
        LoadScreenActivity kenya = open(ScreenType.PAYMENTS, "account_payments", "paymentType", "");
        // Switching to annual on the Kenyan list checks that the plans still show when one plan
        // has no annual package.
        click(kenya, R.id.annual_button);
        assertTrue(texts(kenya).contains("Premium"));
    }

    @Test
    public void continueNeedsAPack() {
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        click(a, R.id.continue_button);
        assertEquals("Please select a package.", toast());
        clickText(a, "USD Basic Monthly");
        click(a, R.id.continue_button);
        assertTrue(current(a) instanceof OrderSummaryFragment);
        // After a pack is chosen, the summary shows its price as currency code and amount.
        assertTrue(texts(a).contains("USD 6.99"));
    }

    @Test
    public void gatewaysOfThePlan() {
        LoadScreenActivity a = gateways();
        assertTrue(texts(a).toString(), until(() -> texts(a).contains("Pick a way to pay")));
        // one button per gateway of the Basic plan; the third lies below the fold of the test screen
        assertEquals(java.util.Arrays.asList("Credit or debit card", "PayPal", "M-Pesa"), textsOf(a.findViewById(R.id.gateway_buttons_layout)));
    }

    @Test
    public void savedCardMakesAnUnpaidOrder() {
        // The card is saved on the backend before the gateways screen loads, so the card step
        // lists it masked down to its last four digits.
        backend.payments.saveCard(user, "XXXX1111"); // as the gateway's card store keeps one
        LoadScreenActivity a = gateways();
        clickText(a, "Credit or debit card");
        assertTrue(until(() -> texts(a).contains("XXXX - XXXX - XXXX - 1111")));
        click(a, R.id.continueButton);
        advance(2000);
        // The saved card makes an order that stays unpaid. Two seconds of clock give the polling
        // time to report that it is still waiting.
        assertEquals("Waiting for the payment", toast());
    }

    @Test
    public void payPalOpensTheGatewayPage() throws Exception {
        LoadScreenActivity a = gateways();
        assertTrue(until(() -> texts(a).contains("PayPal")));
        clickText(a, "PayPal");
        click(a, R.id.paypal_button);
        // The web page is started after a reply arrives. peekNextStartedActivity waits for the
        // intent without taking it, and started() then takes it.
        assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent pay = started(a);
        AppCompatActivity w = web(pay);
        // page() prefixes the action bar title, which is why the text starts with "Payment".
        String page = page(w);
        assertTrue(page, page.startsWith("Payment <html><body><h1>Pay for order "));
        w.onBackPressed(); // the page takes no payment: the user comes back
        // receiveResult hands the web activity's result back to the caller for the same intent, as
        // returning from it would.
        shadowOf(a).receiveResult(pay, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        settle(600);
        assertEquals("Payment unsuccessful. Please try again.", toast());
        a.onBackPressed();
        settle(600);
        assertFalse(current(a) instanceof PayPalPaymentFragment);
    }

    /** Without a connection PayPal's page cannot be asked for: the message shows and the screen takes taps again. */
    @Test
    public void payPalWithoutAConnectionFreesTheScreen() {
        LoadScreenActivity a = gateways();
        assertTrue(until(() -> texts(a).contains("PayPal")));
        clickText(a, "PayPal");
        // With no active network set, the app sees no connection at the moment the PayPal button
        // is tapped.
        shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.paypal_button);
        assertEquals(a.getString(R.string.error_checkinternet), toast());
        assertEquals(android.view.View.GONE, ((PayPalPaymentFragment) current(a)).progressBar.getVisibility());
        // Masking the window flags with FLAG_NOT_TOUCHABLE gives 0 only when that flag is cleared,
        // so the screen takes taps again.
        assertEquals(0, a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** Leaving PayPal's screen before its renewal details arrive: the late reply is dropped. */
    @Test
    public void leavingPayPalBeforeItsDetailsArrive() {
        LoadScreenActivity a = gateways();
        assertTrue(until(() -> texts(a).contains("PayPal")));
        android.view.View v = find(a.getWindow().getDecorView(), "PayPal");
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        v.performClick();
        // Only the fragment change is run here, not a timed settle, so the details request is
        // still unanswered when the screen is left.
        a.getSupportFragmentManager().executePendingTransactions(); // the screen asks for the details
        assertTrue(current(a) instanceof PayPalPaymentFragment);
        // Leaving at once means the reply arrives during the settle below. The gateway screen must
        // still be current afterwards.
        a.getSupportFragmentManager().popBackStackImmediate();
        settle(1000);
        assertTrue(current(a) instanceof PaymentGatewayFragment);
    }

    @Test
    public void unverifiedMobileIsSentToOtpFirst() {
        user.mobileVerified = false;
        Outcome<com.evberen.ottsdk.model.User> again = new Outcome<>();
        // Logging in again makes the SDK's user carry the unverified mobile set on the backend
        // user.
        com.evberen.ottsdk.OttSdk.getInstance().getServiceManager().login(EMAIL, "secret1", to(again));
        again.await();
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        clickText(a, "USD Basic Monthly");
        click(a, R.id.continue_button);
        android.content.Intent next = started(a);
        // Continue starts the OTP_VERIFY screen as a new activity instead of showing the order
        // summary.
        assertEquals(ScreenType.OTP_VERIFY, next.getSerializableExtra(com.evberen.ott.utils.BundleKeys.screenType));
        assertTrue(!(current(a) instanceof OrderSummaryFragment));
    }

    @Test
    public void newCardIsDeclined() {
        LoadScreenActivity a = gateways();
        clickText(a, "Credit or debit card");
        assertTrue(current(a) instanceof PaymentDetailsFragment);
        clickText(a, "Pay Now");
        // Pay Now on an empty form stops at the first check, the name on the card.
        assertTrue(texts(a).contains("Please enter the name on the card."));
        // Month position 12 is December after the placeholder, so the card is never expired on any
        // day the test runs.
        fillCard(a, 12, 5);
        advance(3000); // the screen takes no second tap within 3 s
        clickText(a, "Pay Now");
        settle(1000);
        assertEquals("Your card was declined", toast());
    }

    @Test
    public void cardExpiringThisMonthGoesToTheGateway() {
        LoadScreenActivity a = gateways();
        clickText(a, "Credit or debit card");
        assertTrue(current(a) instanceof PaymentDetailsFragment);
        fillCard(a, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, 1); // this month
        clickText(a, "Pay Now");
        settle(1000);
        // A card expiring this month is not stopped on the device. The decline toast shows it
        // reached the gateway.
        assertEquals("Your card was declined", toast());
    }

    @Test
    public void unpaidOrderTimesOutAndIsCancelled() {
        LoadScreenActivity a = orderSummary();
        click(a, R.id.action_proceed);
        clickInDialog(a, "Subscribe Now");
        // After Subscribe Now creates the order, five seconds of clock bring the first
        // unpaid-status toast.
        advance(5000);
        assertEquals("Waiting for the payment", toast());
        advance(60000);
        // A further minute of clock without payment leads to the order's cancellation and the
        // screen closing.
        assertEquals("Order ORD5001 was cancelled", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void paidOrderShowsTheSuccessScreen() {
        LoadScreenActivity a = orderSummary();
        click(a, R.id.action_proceed);
        clickInDialog(a, "Subscribe Now");
        // The order is marked paid before the clock moves, so the next poll within the 11 s finds
        // it paid and shows the success screen.
        backend.payments.markPaid("ORD5001");
        advance(11000);
        assertTrue(current(a) instanceof PaymentSuccessFragment);
        assertTrue(texts(a).contains("Watch Now"));
        clickText(a, "Watch Now");
        // Watch Now leaves the payment flow by starting MainActivity.
        assertEquals(com.evberen.ott.MainActivity.class.getName(), started(a).getComponent().getClassName());
    }
}
