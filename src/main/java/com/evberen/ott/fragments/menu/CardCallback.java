/*
 * Receives saved-card details and, when at least one card comes back, rebuilds the menu list of
 * the fragment reached through the creating UserCallback so it includes the first card's partial
 * number.
 */
package com.evberen.ott.fragments.menu;

import com.evberen.ott.adapters.NavMenuAdapter;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.List;

class CardCallback implements PaymentService.PaymentCallback<List<CCDetails>> {
    final UserCallback callback;
    final User user;

    CardCallback(UserCallback callback, User user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void onSuccess(List<CCDetails> ccDetails) {
        // An empty card list returns here and leaves the adapter UserCallback already installed.
        if (ccDetails.size() == 0) {
            return;
        }
        callback.fragment.partialCreditCard = ccDetails.get(0).getPartialCreditCard();

        // Row data is the first active package if any exist, otherwise the user, the same choice
        // UserCallback makes.
        callback.fragment.adapter = new NavMenuAdapter(callback.fragment.activity, callback.listType, (callback.fragment.activePackages.size() > 0) ? callback.fragment.activePackages.get(0) : user, callback.fragment.listKey, callback.fragment.partialCreditCard);
        callback.fragment.recyclerView.setAdapter(callback.fragment.adapter);
        callback.fragment.adapter.setListener(callback.fragment.itemClickListener);
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {

    }
}
