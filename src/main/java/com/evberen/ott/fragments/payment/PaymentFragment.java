package com.evberen.ott.fragments.payment;

import com.evberen.ott.fragments.SubscriptionStateFragment;

/**
 * A payment screen of LoadScreenActivity that reloads its payment state when a sign-in or sign-up
 * it started returns (result 12 or 14).
 */
public abstract class PaymentFragment extends SubscriptionStateFragment {

    /** Loads the payment state again, now that the user may have signed in. */
    public abstract void refreshPayment();
}
