/*
 * Handles the user-profile reply for the profile and account menus, writing straight into
 * MenuFragment's fields. On success it installs a NavMenuAdapter; on first launch with a package
 * whose gateway matches BundleKeys.BRAINTREE_GATEWAY it also requests card details, and
 * CardCallback may then replace that adapter. On error it shows a session-expired dialog or a
 * retryable message.
 */
package com.evberen.ott.fragments.menu;

import android.view.View;

import com.evberen.ott.MainActivity;
import com.evberen.ott.adapters.NavMenuAdapter;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.network.callback.UserService;

class UserCallback implements UserService.Callback2<User> {
    final MenuFragment fragment;
    final ListType listType;

    UserCallback(MenuFragment fragment, ListType listType) {
        this.fragment = fragment;
        this.listType = listType;
    }

    @Override
    public void onSuccess(User user) {

        if (fragment.getActivity() == null) {
            return;
        }
        Logger2.debug("user", "++++++++" + user.toString());
        // The size check guards get(0); the cast needs activePackages to hold
        // ActivePackagesResponse items.
        if (MainActivity.isFirstLaunch && fragment.activePackages.size() != 0 && fragment.activePackages.size() > 0) {
            if (((ActivePackagesResponse) fragment.activePackages.get(0)).getGateway().equalsIgnoreCase(BundleKeys.BRAINTREE_GATEWAY)) {
                OttSdk.getInstance().getContentService().loadCardDetails("braintree", new CardCallback(this, user));
            }
        }
        fragment.progressBar4.setVisibility(View.GONE);
        fragment.adapter = new NavMenuAdapter(fragment.activity, listType, (fragment.activePackages.size() > 0) ? fragment.activePackages.get(0) : user, fragment.listKey, fragment.partialCreditCard);
        fragment.recyclerView.setAdapter(fragment.adapter);
        fragment.adapter.setListener(fragment.itemClickListener);
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar4.setVisibility(View.GONE);
        // A 401 opens the session-expired dialog; code 100000 shows nothing; every other code gets
        // the error view with a retry.
        if (error.getCode() == 401) {
            fragment.showSessionExpired(error.getMessage());
        } else if (error.getCode() != 100000) {

            fragment.showMessage(true, error.getMessage(), "", fragment.retryListener);
        }
    }
}
