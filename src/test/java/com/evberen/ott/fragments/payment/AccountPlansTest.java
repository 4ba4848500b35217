/*
 * Robolectric tests of payment screens for a user that PaymentScreenTestBase has signed in with a
 * verified mobile. They cover a PayPal result fed to the packages screen, the account menu's
 * Packages and Transactions lists, cancelling and resubscribing, changing plans and the card
 * screens. accountMenu() opens the account menu the way the menu does. It loads the app configs,
 * fetches the active packages through the SDK, waits for them, and passes them with the
 * ACCOUNT_MENU list type in the LoadScreenActivity intent. Purchases are made with buyPlan()
 * before the account menu opens. activeNow() re-reads the active packages afterwards, so tests
 * check what the backend holds as well as what is shown.
 */
package com.evberen.ott.fragments.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PayPal's answer, a title bought from its details page, and the account menu's plan screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlansTest extends PaymentScreenTestBase {

    /** The account menu as MenuFragment opens it: active packages loaded first, then the list screen. */
    private LoadScreenActivity accountMenu() {
        AppConfig.loadConfigs(); // as the splash screen does at start
        Outcome<List<ActivePackagesResponse>> active = new Outcome<>();
        // pay(active) adapts the Outcome to the SDK callback. The await() below blocks until the
        // answer arrives, so the intent gets the full list.
        OttSdk.getInstance().getContentService().loadActivePackages(pay(active));
        Intent i = new Intent(context, LoadScreenActivity.class);
        i.putExtra("listType", true);
        i.putExtra(BundleKeys.listType, ListType.ACCOUNT_MENU);
        i.putExtra(BundleKeys.navFrom, BundleKeys.SOURCE_MENU);
        i.putExtra("streamPollKey", "");
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type.
        i.putParcelableArrayListExtra("activePackagesResponse", new ArrayList<>(active.await()));
        return show(i);
    }

    @Test
    public void payPalAnswerCountsOnlyWhenVerified() {
        LoadScreenActivity a = open(ScreenType.PACKAGES_MAIN, "button");
        Intent failed = new Intent().putExtra(BundleKeys.status, "FAILED");
        // callOnActivityResult hands the result straight to the activity, as a returning activity
        // would. A FAILED status gives the retry toast without further work.
        shadowOf(a).callOnActivityResult(14, 99, failed);
        assertEquals("Payment unsuccessful. Please try again.", toast());
        Intent verified = new Intent().putExtra(BundleKeys.status, "VERIFIED")
                .putExtra(BundleKeys.paymentIdKey, "PAY-1").putExtra(BundleKeys.payerId, "P1");
        // A VERIFIED status carrying a payment id and a payer id gets past the status check. Once
        // the follow-up work settles, it still ends in the transaction-failed message and leaves
        // the screen open.
        shadowOf(a).callOnActivityResult(14, 99, verified);
        settle(1000);
        assertEquals(a.getString(R.string.sry_transaction_failed), toast());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void activePlansFromTheAccountMenu() throws Exception {
        buyPlan("201"); // Classic Monthly
        LoadScreenActivity a = accountMenu();
        clickText(a, "Packages");
        // containsAll ignores order and extra texts. It only requires that the bought plan, its
        // cancel button and the add-on entries all show.
        assertTrue(texts(a).containsAll(Arrays.asList("Active Plans", "Classic Monthly", "Cancel Subscription", "Mystery Theatre", "Add channel")));
    }

    /** The user's active packages as the stand-in now answers them. */
    private static List<ActivePackagesResponse> activeNow() {
        Outcome<List<ActivePackagesResponse>> active = new Outcome<>();
        OttSdk.getInstance().getContentService().loadActivePackages(pay(active));
        return active.await();
    }

    /**
     * Only the most recent dialog is read. Earlier dialogs still showing are not included.
     */
    private static List<String> dialogShown() {
        return textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void cancelAsksWhyConfirmsAndCancels() throws Exception {
        buyPlan("201"); // Classic Monthly
        LoadScreenActivity a = accountMenu();
        clickText(a, "Packages");
        clickText(a, "Cancel Subscription");
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        assertFalse(reasons.findViewById(R.id.yes).isEnabled()); // no reason chosen yet
        assertTrue(dialogShown().containsAll(Arrays.asList("We are sorry to see you go", "Too expensive", "Other")));
        // Choosing a reason enables yes. The confirmation then comes up as a new dialog, which is
        // why the latest dialog is read again instead of reusing reasons.
        clickIn(reasons, "Too expensive");
        reasons.findViewById(R.id.yes).performClick();
        settle(800);
        // The failure message prints every text of the dialog, so a wording change shows what is
        // there instead.
        assertTrue(dialogShown().toString(), dialogShown().containsAll(Arrays.asList("Cancel Classic Monthly?",
                "Your plan stays until the end of the billing period.", "Yes, cancel", "Keep my plan")));
        clickIn(ShadowDialog.getLatestDialog(), "Yes, cancel");
        settle(800);
        assertTrue(dialogShown().toString(), dialogShown().contains("Your subscription is cancelled"));
        // get(0) is the Classic plan because it is the only plan bought in this test.
        ActivePackagesResponse classic = activeNow().get(0);
        // Cancelling keeps the plan in the list, marked unsubscribed with resubscribe offered, in
        // line with the plan lasting to the end of the period.
        assertTrue(classic.getIsUnSubscribed() && classic.getShowResubscribe());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_thanks).performClick();
        settle(600);
        assertTrue(fragments(a).toString(), current(a) instanceof com.evberen.ott.fragments.menu.MenuFragment);
    }

    @Test
    public void resubscribeAfterCancelling() throws Exception {
        buyPlan("201"); // Classic Monthly
        Outcome<com.evberen.ottsdk.utils.DisplayMessage> cancelled = new Outcome<>();
        // The cancellation is made directly through the SDK (plan 201, gateway braintree, a
        // reason), so the account menu opens with the plan already cancelled and showing
        // Resubscribe.
        OttSdk.getInstance().getContentService().loadOrderDetails(201L, "braintree", "Too expensive", pay(cancelled));
        cancelled.await();
        LoadScreenActivity a = accountMenu();
        clickText(a, "Packages");
        clickText(a, "Resubscribe");
        assertTrue(dialogTexts(a).toString(), dialogTexts(a).containsAll(Arrays.asList("Resubscribe to Classic Monthly?", "Your plan renews at $8.99")));
        clickInDialog(a, "Confirm");
        // advance() moves the main looper's clock in one-second steps, so work posted with a delay
        // after Confirm runs.
        advance(2000);
        Intent done = started(a);
        assertEquals(ScreenType.PAYMENT_SUCCESS_SCREEN, done.getSerializableExtra(BundleKeys.screenType));
        assertEquals("Welcome back", done.getStringExtra("PAYMENT_SUCCESS_MESSAGE1"));
        // The backend no longer counts the plan as unsubscribed after the resubscription.
        assertTrue(!activeNow().get(0).getIsUnSubscribed());
    }

    @Test
    public void transactionHistoryFromTheAccountMenu() throws Exception {
        buyPlan("201"); // Classic Monthly
        LoadScreenActivity a = accountMenu();
        clickText(a, "Transactions");
        // One purchase gives one transaction row with its order number, plan, price and Paid
        // status.
        assertTrue(texts(a).containsAll(Arrays.asList("ORD5001", "Classic Monthly", "$8.99", "Paid")));
    }

    @Test
    @Config(qualifiers = "h1000dp") // every active plan in view
    public void changePlanOpensThePlans() throws Exception {
        buyPlan("201"); // Classic Monthly
        // Here paymentsScreenKey is the navFrom value. paymentType with paymentChangePlan is the
        // only extra pair, and it opens PlanSelectionFragment.
        LoadScreenActivity a = open(ScreenType.PAYMENTS, BundleKeys.paymentsScreenKey, BundleKeys.paymentType, BundleKeys.paymentChangePlan);
        assertTrue(current(a) instanceof PlanSelectionFragment);
        assertTrue(texts(a).containsAll(Arrays.asList("Basic", "Classic", "Premium")));
        buyPlan("501"); // Northern Lights Rental, for a day
        buyPlan("301"); // Premium Monthly, paid: it takes the Classic plan's place
        LoadScreenActivity account = accountMenu();
        // The account menu's heading names the current plan with a renewal date. startsWith is
        // used because the date depends on the day the test runs.
        assertTrue(texts(account).toString(), texts(account).stream().anyMatch(t -> t.startsWith("Premium Monthly - Renews on ")));
        clickText(account, "Packages");
        List<String> plans = texts(account);
        assertTrue(plans.contains("Premium Monthly") && plans.stream().anyMatch(t -> t.startsWith("Renews on ")));
        assertTrue(plans.toString(), plans.contains("Northern Lights Rental") && plans.stream().anyMatch(t -> t.startsWith("Ends on ")));
        // Exactly one Cancel Subscription shows, so the rental row offers none.
        assertEquals(plans.toString(), 1, plans.stream().filter("Cancel Subscription"::equals).count()); // the rental has none
        assertFalse(plans.contains("Classic Monthly"));
    }

    @Test
    public void savedCardsAndUpdateCard() {
        LoadScreenActivity a = open(ScreenType.SAVED_CARDS, BundleKeys.SOURCE_MENU);
        assertTrue(current(a) instanceof SavedCardsFragment);
        assertTrue(texts(a).contains("Add Card"));
        // A null navFrom puts no navFrom extra in the intent at all.
        LoadScreenActivity u = open(ScreenType.UPDATE_CARD, null);
        assertTrue(current(u) instanceof UpdateCardFragment);
        assertTrue(texts(u).contains("Billing information is not available."));
    }

    /** A card that runs to the end of this month is sent (the stand-in refuses every new card), not called expired. */
    @Test
    public void cardExpiringThisMonthIsSent() {
        LoadScreenActivity a = open(ScreenType.SAVED_CARDS, BundleKeys.SOURCE_MENU);
        clickText(a, "Add Card");
        assertTrue(current(a) instanceof AddCardFragment);
        // Month position 0 is the placeholder, so Calendar's zero-based month plus one selects
        // this month. In March, Calendar.MONTH is 2 and position 3 is March.
        fillCard(a, java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, 1); // this month
        settle(600);
        click(a, R.id.addCard);
        settle(1000);
        android.app.Dialog answer = ShadowDialog.getLatestDialog();
        // The backend's refusal shows the card reached the server rather than being stopped on the
        // device as expired.
        assertTrue("no answer shown", answer != null && textsOf(answer.getWindow().getDecorView()).contains("This card could not be verified"));
    }
}
